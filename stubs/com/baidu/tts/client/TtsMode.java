// Stand-in for Baidu TTS (not served): the engine mode; the stand-in speaks the same way in each.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
