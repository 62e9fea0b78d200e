// Stand-in for Baidu speech's wake-up SDK (not served): hears the engine's events ("wp.data",
// "wp.exit", ...).
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
