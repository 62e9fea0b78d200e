// Stand-in for iFlytek's AIUI SDK settings (not served).
package com.iflytek.aiui;

public class AIUISetting {

    /**
     * The stand-in agent adds no location of its own to requests (the app sends msc.lng and
     * msc.lat in its write parameters).
     */
    public static boolean getLocationEnable() {
        return false;
    }
}
