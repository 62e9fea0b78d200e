// Stand-in for Baidu TTS (not served): what went wrong with an utterance.
package com.baidu.tts.client;

public class SpeechError {

    public int code;
    public String description;
}
