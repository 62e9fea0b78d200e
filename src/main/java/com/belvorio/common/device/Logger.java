/*
 * Both methods have empty bodies, so every logged message is discarded.
 */
package com.belvorio.common.device;

public class Logger {

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }
}
