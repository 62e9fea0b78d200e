/*
 * Lets the user type an address keyword, asks ConversationPresenter for suggestions, shows the
 * results that arrive over EventBus in a list, and returns the tapped one to the caller. onCreate
 * registers with EventBus and sets the global AppConfig.addressSearchShown flag, and onDestroy
 * clears both, so the flag is true only while this screen exists. The options list is owned here
 * and shared by reference with MultiOptionAdapter, so every update changes that list and then
 * notifies the adapter.
 */
package com.belvorio.sogood.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.adapter.MultiOptionAdapter;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.BaseActivity;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.conversation.ConversationPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressSetActivity extends BaseActivity implements MultiOptionAdapter.OnOptionSelectedListener {

    private MultiOptionAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<MultiOption> options;
    @BindView(R.id.edt_addr)
    EditText edtAddr;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.rv_options)
    RecyclerView rvOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_set);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        options = new ArrayList<>();
        adapter = new MultiOptionAdapter(this, options);
        adapter.setListener(this);

        AppConfig.addressSearchShown = true;
        initRecyclerView();
    }

    private void initRecyclerView() {
        rvOptions.setLayoutManager(new LinearLayoutManager(this));
        rvOptions.setAdapter(adapter);
        Logger.logInfo(tag, "onOptionsGet: --1-->" + hasWindowFocus());
    }

    @Override
    protected void onDestroy() {
        AppConfig.addressSearchShown = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.edt_addr, R.id.tv_search, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.edt_addr:
                // Marks the field as focused before the keyboard request.
                edtAddr.dispatchWindowFocusChanged(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // If getSystemService returns null, the keyboard is simply not requested.
                if (imm != null) {
                    imm.showSoftInput(edtAddr, InputMethodManager.SHOW_FORCED);
                }
                break;
            case R.id.tv_search:
                String keyword = edtAddr.getText().toString();
                // An empty keyword sends no request and shows no loading indicator.
                if (!TextUtils.isEmpty(keyword)) {
                    AppHelper.getInstance().showLoading(getSupportFragmentManager());
                    // Results arrive later through onOptionsGet, not as a return value; the first
                    // argument is an empty string.
                    ConversationPresenter.getInstance().searchSuggestion("", keyword);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOptionsGet(ArrayList<MultiOption> list) {
        Logger.logInfo(tag, "onOptionsGet: --收到结果-->");
        // Hidden before the null check, so the loading indicator clears even when no list arrives.
        AppHelper.getInstance().hideLoading();
        // A null list keeps the current options on screen; an empty list clears them.
        if (list != null) {
            options.clear();
            options.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOptionSelected(MultiOption option) {
        Intent intent = new Intent();
        // The chosen option goes back under "dt_choose_one" with RESULT_OK, and the screen closes
        // at once.
        intent.putExtra("dt_choose_one", option);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
