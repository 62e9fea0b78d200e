// Stand-in for Umeng's common SDK (not served): init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
        // no-op: no analytics backend
    }
}
