package com.belvorio.sogood.base;

import com.belvorio.sogood.R;

/**
 * 全局参数设置
 */
public class AppConfig {

    public static String assistantTag = "sva";

    /**
     * Base URL of the binding server, the geocoder and the music catalogue; the system property
     * "sogood.server" points it at this machine.
     */
    public static String serverUrl = System.getProperty("sogood.server", "http://127.0.0.1:18099");

    public static int threshold = 50;

    /**
     * Read when AppConfig is first used, so PicoApplication.onCreate must have run already or this
     * throws NullPointerException.
     */
    public static String manufacturer = PicoApplication.getInstance().getContext()
            .getString(R.string.manu);

    public static String rnOldName = "RN_OLD_NAME";
    public static String rnNewName = "RN_NEW_NAME";

    public static String answerCallLabel = "接听电话";
    public static String hangUpLabel = "挂断电话";

    /**
     * Mutable global flags with no synchronization; readers see whatever was written last.
     */
    public static boolean musicStarted;

    public static boolean optionsShown;

    public static boolean addressSearchShown;

    public static boolean nearbyShown;
}
