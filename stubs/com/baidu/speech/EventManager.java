// Stand-in for Baidu speech's wake-up SDK (not served): an engine driven by named commands.
package com.baidu.speech;

public interface EventManager {

    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
