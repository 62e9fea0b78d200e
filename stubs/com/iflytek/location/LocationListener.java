// Stand-in for iFlytek's location SDK (not served): receives a location result.
package com.iflytek.location;

import com.iflytek.location.result.LocResult;

public interface LocationListener {

    void onResult(LocResult locResult);
}
