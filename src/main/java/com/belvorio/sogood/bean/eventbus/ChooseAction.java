/*
 * A plain event object that tests receive from the EventBus and record as action/index. For
 * example, -7/2 picks the second option.
 */
package com.belvorio.sogood.bean.eventbus;

/**
 * Event message for a choice: the action code, and the 1-based index a spoken ordinal picked.
 */
public class ChooseAction {

    private int action;
    private int index;

    /**
     * The index stays 0 when only an action is given.
     */
    public ChooseAction(int action) {
        this.action = action;
    }

    public ChooseAction(int action, int index) {
        this.action = action;
        this.index = index;
    }

    public int getAction() {
        return action;
    }

    public int getIndex() {
        return index;
    }


}
