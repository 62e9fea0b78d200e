// Stand-in for iFlytek's AIUI SDK (not served): a command to the agent (msgType 2 = write,
// 7 = wake up, ...), its parameters as "key=value,key=value" and its data
// (arg1 and arg2 mean nothing to the stand-in).
package com.iflytek.aiui;

public class AIUIMessage {

    public int msgType;
    public String params;
    public byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.params = params;
        this.data = data;
    }
}
