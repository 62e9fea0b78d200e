/*
 * Wraps one action name; ACTION_DEVICE_INVALID is the only name defined here, and the no-argument
 * constructor leaves the name null until setActionName is called.
 */
package com.belvorio.sogood.bean.eventbus;

public class ScheduleAction {

    public final static String ACTION_DEVICE_INVALID = "ACTION_DEVICE_INVALID";

    private String actionName;

    public ScheduleAction(String actionName) {
        this.actionName = actionName;
    }

    public ScheduleAction() {
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }


}
