// Stand-in for the Baidu map SDK's initializer (not served): the stand-in map classes need no
// init.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // no-op: the stand-ins read their data files when first used
    }
}
