// Stand-in for the Baidu navigation SDK (not served; there is no map and no route engine). Init
// always succeeds (auth 0, initStart, initSuccess, posted to the main looper). Planning a route of
// two or more nodes answers 8000, fewer 1003. The guidance screen is a plain View; the
// navigation's own speech never plays.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class BaiduNaviManagerFactory {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final NaviManager naviManager = new NaviManager();
    private static final TTSManager ttsManager = new TTSManager();
    private static final RoutePlanManager routePlanManager = new RoutePlanManager();
    private static final RouteGuideManager routeGuideManager = new RouteGuideManager();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return naviManager;
    }

    public static IBNTTSManager getTTSManager() {
        return ttsManager;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return routePlanManager;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return routeGuideManager;
    }

    private static class NaviManager implements IBaiduNaviManager {
        private volatile boolean inited;

        @Override
        public void init(Activity activity, String sdcardRootPath, String appFolderName, final INaviInitListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthResult(0, "");
                    listener.initStart();
                    inited = true;
                    listener.initSuccess();
                }
            });
        }

        @Override
        public boolean isInited() {
            return inited;
        }
    }

    private static class TTSManager implements IBNTTSManager {
        /**
         * The listener and handler are stored but never used, so no play event is ever reported.
         */
        private IOnTTSPlayStateChangedListener listener;
        private Handler handler;

        @Override
        public void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId) {
            // nothing to load: the stand-in's navigation says nothing
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
            this.handler = handler;
        }
    }

    private static class RoutePlanManager implements IBNRoutePlanManager {
        @Override
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
            handler.sendEmptyMessage(nodes.size() >= 2 ? 8000 : 1003);
        }
    }

    private static class RouteGuideManager implements IBNRouteGuideManager {
        private View guideView;
        private OnNavigationListener listener;

        @Override
        public View onCreate(Activity activity, OnNavigationListener listener) {
            this.listener = listener;
            guideView = new View(activity);
            return guideView;
        }

        // The plain guide view has no engine to start, pause or stop.
        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy(boolean isNeedShowDialog) {
            guideView = null;
            listener = null;
        }

        /**
         * Ends guidance at once; the listener is not told (the app calls this from its own
         * onNaviGuideEnd).
         */
        @Override
        public void forceQuitNaviWithoutDialog() {
            listener = null;
        }
    }
}
