// Stand-in for iFlytek's AIUI SDK (not served): an event from the agent (eventType 1 = result,
// 2 = error, 4 = woken up, ...). A result's info describes it as JSON; data holds each content
// under its cnt_id.
package com.iflytek.aiui;

import android.os.Bundle;

public class AIUIEvent {

    public int eventType;
    public int arg1;
    public String info;
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.info = info;
        this.data = data;
    }
}
