/*
 * Embeds the navigation SDK's route-guide view in a fragment and ties guidance to the app's main
 * screen. If a navigation is already running when the fragment is created, that navigation is
 * stopped and MainActivity is started in a new task. onCreateView asks the manager to build the
 * view. When guidance ends, it quits navigation and asks MainActivity to show its main fragment
 * again. Each resume also adds a marker overlay.
 */
package com.belvorio.sogood.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;
import com.baidu.navisdk.adapter.map.BNItemizedOverlay;
import com.baidu.navisdk.adapter.map.BNOverlayItem;
import com.belvorio.common.device.AppHelper;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.R;
import com.belvorio.sogood.activity.MainActivity;
import com.belvorio.sogood.base.BaseFragment;

/**
 * Hosts the navigation SDK's route-guide view and forwards each lifecycle callback to naviManager,
 * when the SDK gave one.
 */
public class MapFrag extends BaseFragment {

    /**
     * Built by the manager. It stays null when there is no manager or no activity, and in that
     * case onCreateView returns null.
     */
    private View naviView;
    /**
     * May be null, so each lifecycle forward checks it. The guide-end callback does not check,
     * because it is registered only when the manager exists.
     */
    private IBNRouteGuideManager naviManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        naviManager = BaiduNaviManagerFactory.getRouteGuideManager();

        // Launched from the application context, which is not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (AppHelper.getInstance().isNaviRunning(hostContext)){
            AppHelper.getInstance().stopNavi();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(hostContext.getPackageName(),
                    MainActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            hostContext.getApplicationContext().startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The SDK builds its view against the activity, so both the manager and an attached
        // activity are needed.
        if (naviManager != null && getActivity() != null) {
            naviView = naviManager.onCreate(getActivity(), new IBNRouteGuideManager.OnNavigationListener() {

                @Override
                public void onNaviGuideEnd() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                naviManager.forceQuitNaviWithoutDialog();
                                // Checked again inside the Runnable, because the fragment can
                                // detach between posting and running. The reset happens only when
                                // the host is MainActivity.
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).resetToMainFragment();
                                }
                            }
                        });
                    }
                }

                @Override
                public void notifyOtherAction(int actionType, int i1, int i2, Object o) {

                }
            });
        }

        return naviView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logInfo(tag, "onStart: ----->");

        if (naviManager != null)
            naviManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(tag, "onResume: ----->");

        if (naviManager != null)
            naviManager.onResume();

        // Runs after the manager resumes, so a new overlay is built and shown on every resume, not
        // just once.
        showGuideOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo(tag, "onPause: ----->");

        if (naviManager != null)
            naviManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(tag, "onStop: ----->");

        if (naviManager != null)
            naviManager.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo(tag, "onDestroyView: ----->");
    }

    /**
     * Unlike the other forwards, the manager is torn down before super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        Logger.logInfo(tag, "onDestroy: ---exe--->");

        if (naviManager != null)
            naviManager.onDestroy(false);

        super.onDestroy();
    }

    /**
     * Builds one overlay item at fixed coordinates given in the BD09_MC coordinate type, draws it
     * with navi_guide_turn, and shows it. Needs an attached activity, because resources are read
     * through getActivity().
     */
    private void showGuideOverlay() {
        //在固定坐标上显示导航引导图标
        BNOverlayItem item = new BNOverlayItem(2563047.686035, 12695675.172607,
                BNOverlayItem.CoordinateType.BD09_MC);
        BNItemizedOverlay overlay = new BNItemizedOverlay(getActivity().getResources()
                .getDrawable(R.drawable.navi_guide_turn));
        overlay.addItem(item);
        overlay.show();
    }

    /**
     * Ends guidance without a confirmation dialog. Does nothing when the SDK gave no manager.
     */
    public void quitNavi() {
        if (naviManager != null) {
            naviManager.forceQuitNaviWithoutDialog();
        }
    }
}
