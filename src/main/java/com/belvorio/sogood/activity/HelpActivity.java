/*
 * Shows setup help steps and the current Bluetooth connection state. It copies a string-array
 * resource into a list that SetStepAdapter shows in a vertical RecyclerView. The state label is
 * set once at creation, and the back and confirm buttons both close the screen.
 */
package com.belvorio.sogood.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvorio.common.device.BleManager;
import com.belvorio.sogood.R;
import com.belvorio.sogood.adapter.SetStepAdapter;
import com.belvorio.sogood.base.BaseActivity;

import java.util.ArrayList;

/*
 * 设置帮助界面
 * */
public class HelpActivity extends BaseActivity {

    @BindView(R.id.rv_steps)
    RecyclerView rvSteps;
    @BindView(R.id.tv_state)
    TextView tvState;

    private ArrayList<String> stepList;
    private SetStepAdapter stepAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_help);
        ButterKnife.bind(this);

        stepList = new ArrayList<>();
        // Each item of this array becomes one row in the list, in resource order.
        String[] source = getResources().getStringArray(R.array.arr_setup_step);
        for (String item : source) {
            stepList.add(item);
        }
        stepAdapter = new SetStepAdapter(this, stepList);
        rvSteps.setLayoutManager(new LinearLayoutManager(this));
        rvSteps.setAdapter(stepAdapter);

        // Read once here, so the label does not change if the connection changes while the screen
        // is open.
        tvState.setText(BleManager.getInstance().isGattConnected() ? getString(R.string.connected) : getString(R.string.disconnected));
    }

    @OnClick({R.id.tv_back, R.id.tv_confirm})
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
