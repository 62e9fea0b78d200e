/*
 * Shows the navigation start page: a list of past destinations, plus saved home and office
 * addresses kept as Gson JSON. All of these are read from PreferenceStore. Tapping a history entry
 * or a saved address goes through navigateTo, which after the permission and initialisation checks
 * hands it to MainActivity page 7 under "dt_destination". The set-address links open
 * AddressSetActivity with request code 1 for home or 2 for office, and onActivityResult stores the
 * returned option in both the field and preferences. While the view exists, AiuiController text
 * replaces the address row in tvCmd.
 */
package com.belvorio.sogood.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.google.gson.Gson;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.common.device.DeviceChecker;
import com.belvorio.sogood.R;
import com.belvorio.sogood.activity.AddressSetActivity;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.adapter.NaviHistoryAdapter;
import com.belvorio.sogood.base.BaseFragment;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.player.NaviGuide;
import com.belvorio.sogood.player.PreferenceStore;
import com.belvorio.sogood.view.MarqueeTextview;

import java.util.ArrayList;

import com.google.gson.JsonParseException;

/**
 * 导航首页，包括列出最近记录、导航操作、家和公司
 */

public class GuideFrag extends BaseFragment implements NaviHistoryAdapter.OnHistorySelectedListener {

    @BindView(R.id.tv_home)MarqueeTextview tvHome;
    @BindView(R.id.tv_office)MarqueeTextview tvOffice;
    @BindView(R.id.rv_list)RecyclerView rvList;
    @BindView(R.id.rl_home)RelativeLayout rlHome;
    @BindView(R.id.rl_office)RelativeLayout rlOffice;
    @BindView(R.id.ll_addr_set)LinearLayout llAddrSet;
    @BindView(R.id.tv_cmd)TextView tvCmd;
    Unbinder unbinder;

    private NaviHistoryAdapter adapter;
    private ArrayList<MultiOption> history;

    /**
     * Null until loaded in setupViews or returned by AddressSetActivity; while null, a tap on its
     * row does nothing.
     */
    private MultiOption homeAddress, officeAddress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide, container, false);
        unbinder = ButterKnife.bind(this, view);
        // loadHistory must come first, because setupViews attaches the adapter it creates and
        // checks the history size.
        loadHistory();
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Clears the text callback so recognition text is no longer posted to unbound views.
        AiuiController.getInstance().setTextCallback(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 updates home and 2 updates office; any other code leaves labels and
            // preferences unchanged.
            MultiOption option = data.getParcelableExtra("dt_choose_one");
            String name = option.getName();
            if (requestCode == 1) {
                tvHome.setText(name);
                homeAddress = option;
                PreferenceStore.getInstance().setHomeAddress(hostContext, option);
            } else if (requestCode == 2) {
                tvOffice.setText(name);
                officeAddress = option;
                PreferenceStore.getInstance().setOfficeAddress(hostContext, option);
            }
        }
    }

    @Override
    public void onHistorySelected(MultiOption option) {
        Logger.logInfo(tag, "导航目的地---->" + option.getName() + "\n-->" + option.getValue1() + "\n-->" + option.getValue2());
        // This calls this class's own navigateTo(MultiOption), not the int version used in
        // onViewClicked of other pages.
        navigateTo(option);
    }

    @OnClick({R.id.tv_home_addr, R.id.tv_office_addr, R.id.tv_back, R.id.rl_office, R.id.rl_home})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_home:
                if (homeAddress != null)
                    navigateTo(homeAddress);
                break;
            case R.id.rl_office:
                if (officeAddress != null)
                    navigateTo(officeAddress);
                break;
            case R.id.tv_home_addr:
                startActivityForResult(new Intent(getActivity(), AddressSetActivity.class), 1);
                break;
            case R.id.tv_office_addr:
                startActivityForResult(new Intent(getActivity(), AddressSetActivity.class), 2);
                break;
            case R.id.tv_back:
                showHome();
                break;
        }
    }

    /**
     * Requires all permissions, otherwise it shows no_network_permission. It sends the destination
     * at once when the navigation manager is ready, else after NaviGuide initialises it.
     */
    private void navigateTo(MultiOption option) {
        if (DeviceChecker.getInstance().allPermissionsGranted()) {
            if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                Bundle b = new Bundle();
                b.putParcelable("dt_destination", option);
                forwardToMain(7, b);
            } else {
                NaviGuide.getInstance().init(getActivity(), new NaviGuide.InitCallback() {
                    @Override
                    public void onSuccess() {
                        Bundle b = new Bundle();
                        b.putParcelable("dt_destination", option);
                        forwardToMain(7, b);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        } else
            AppHelper.getInstance().showToast(hostContext, getString(R.string.no_network_permission));
    }

    private void forwardToMain(int page, Bundle b) {
        // Only a MainActivity host receives the page; under any other host, or once detached,
        // nothing is shown.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showResult(page, b);
        }
    }

    private void loadHistory() {
        history = new ArrayList<>();
        // A JsonParseException from stored history is printed and leaves the list empty, so the
        // page still opens.
        try {
            ArrayList<MultiOption> historyList = PreferenceStore.getInstance().getNaviHistory(hostContext);
            if (historyList != null && historyList.size() > 0) {
                history.addAll(historyList);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        adapter = new NaviHistoryAdapter(hostContext, history);
        adapter.setListener(this);
    }

    private void setupViews() {
        rvList.setLayoutManager(new LinearLayoutManager(hostContext));
        rvList.setAdapter(adapter);
        // Both addresses are stored as JSON strings; an empty or null one leaves its field null
        // and its label as laid out.
        String homeAddr = PreferenceStore.getInstance().getHomeAddress(hostContext);
        String officeAddr = PreferenceStore.getInstance().getOfficeAddress(hostContext);
        Gson g = new Gson();
        if (!TextUtils.isEmpty(homeAddr)) {
            homeAddress = g.fromJson(homeAddr, MultiOption.class);
            if (homeAddress != null)
                tvHome.setText(homeAddress.getName());
        }
        if (!TextUtils.isEmpty(officeAddr)) {
            officeAddress = g.fromJson(officeAddr, MultiOption.class);
            if (officeAddress != null)
                tvOffice.setText(officeAddress.getName());
        }
        if (history.size() > 0) {
            rvList.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.GONE);
        }
        AiuiController.getInstance().setTextCallback(new AiuiController.TextCallback() {
            @Override
            public void onText(final String text) {
                // The callback can fire after the fragment detaches, so getActivity is checked
                // before posting to the main thread. Each non-null text hides the address row and
                // shows the text in tvCmd.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                llAddrSet.setVisibility(View.GONE);
                                tvCmd.setText(text);
                                tvCmd.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }
}
