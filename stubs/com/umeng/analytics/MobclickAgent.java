// Stand-in for Umeng's analytics SDK (not served): page and exit reports go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
        // no-op: nothing is reported
    }

    public static void onPause(Context context) {
        // no-op: nothing is reported
    }

    public static void onKillProcess(Context context) {
        // no-op: nothing is saved before the process ends
    }
}
