// Stand-in for the Baidu navigation SDK (not served): plans a route and reports through the
// handler (msg.what 8000: ready to navigate, 1003: failed).
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public interface IBNRoutePlanManager {

    void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler);
}
