/*
 * Shows point-of-interest kinds from the R.array.arr_poi_kind string array in a three-column grid.
 * Tapping a kind sends a search text for it through AiuiController. The search is sent only when
 * PreferenceStore reports voice as ready, and a loading dialog is shown while it runs; otherwise a
 * toast asks the user to connect first. While the view exists, text from AiuiController replaces
 * the prompt. AppConfig.nearbyShown stays true from view creation until onDestroy.
 */
package com.belvorio.sogood.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belvorio.common.device.AppHelper;
import com.belvorio.common.view.GridSpacingItemDecoration;
import com.belvorio.sogood.R;
import com.belvorio.sogood.adapter.POIKindAdapter;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.BaseFragment;
import com.belvorio.sogood.player.PreferenceStore;

import java.util.ArrayList;

public class NearbyFrag extends BaseFragment implements POIKindAdapter.OnPoiKindSelectedListener {


    Unbinder binder;

    /**
     * Rebuilt on every view creation from the string array, in the array's order.
     */
    private ArrayList<String> kinds;
    /**
     * Reports taps back to this fragment through onKindSelected.
     */
    private POIKindAdapter kindAdapter;

    @BindView(R.id.ll_prompt)
    LinearLayout llPrompt;
    @BindView(R.id.rv_kinds)
    RecyclerView rvKinds;
    @BindView(R.id.tv_cmd)
    TextView tvCmd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_nearby, container, false);
        // Binding must come first, because setupKindList uses rvKinds. initKinds must also run
        // before setupKindList so that kindAdapter exists when the grid receives it.
        binder = ButterKnife.bind(this, rootView);

        //准备poi类别数据
        initKinds();
        //设置poi类别list
        setupKindList();

        // nearbyShown is set only after the grid and callback exist. It is cleared in onDestroy,
        // not onDestroyView.
        AppConfig.nearbyShown = true;

        return rootView;
    }

    /**
     * Copies every array entry. An empty array gives an empty grid. A new list and adapter are
     * made on each call, so a recreated view never reuses the old ones.
     */
    private void initKinds() {
        kinds = new ArrayList<>();

        for (String s : hostContext.getResources().getStringArray(R.array.arr_poi_kind)) {
            kinds.add(s);
        }

        //初始化poi类别list
        kindAdapter = new POIKindAdapter(hostContext, kinds);
        kindAdapter.setListener(this);
    }

    private void setupKindList() {
        // Three columns. The spacing decoration gets the same span of 3 and a spacing of 30. Each
        // view creation builds a new RecyclerView, so the decoration is added only once per grid.
        rvKinds.setLayoutManager(new GridLayoutManager(hostContext, 3));
        rvKinds.addItemDecoration(new GridSpacingItemDecoration(3, 30, false));
        rvKinds.setAdapter(kindAdapter);

        // Same prompt-to-text swap as the other voice screens: the update is posted to the UI
        // thread, and null text or a detached fragment is skipped.
        AiuiController.getInstance().setTextCallback(new AiuiController.TextCallback() {
            @Override
            public void onText(final String text) {
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                llPrompt.setVisibility(View.GONE);
                                tvCmd.setText(text);
                                tvCmd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
        // Removed right after unbind, so later text is no longer delivered to this screen.
        AiuiController.getInstance().setTextCallback(null);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so nearbyShown is false once this fragment is gone.
        AppConfig.nearbyShown = false;

        super.onDestroy();
    }


    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        showHome();
    }

    /**
     * The sent text is a fixed prefix with the kind appended unchanged. If the kind is the first
     * array entry, that entry is exactly what follows the prefix. The loading dialog appears only
     * when a text is actually sent.
     */
    @Override
    public void onKindSelected(String kind) {
        //发起该类poi的搜索
        if (PreferenceStore.getInstance().isVoiceReady()){
            //显示提示框
            AppHelper.getInstance().showLoading(getFragmentManager());
            AiuiController.getInstance().sendText("搜索周边的" + kind);
        } else {
            AppHelper.getInstance().showToast(hostContext, getString(R.string.please_connect_first));
        }
    }
}
