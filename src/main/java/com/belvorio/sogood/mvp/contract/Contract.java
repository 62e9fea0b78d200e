package com.belvorio.sogood.mvp.contract;

import android.app.Activity;
import android.os.Bundle;

import com.belvorio.sogood.mvp.core.Callback;
import com.belvorio.sogood.mvp.core.Request;

/**
 * 协议
 */
public interface Contract {

    /**
     * The view is handed its Actions object through onResult inherited from Callback.
     */
    interface View extends Callback<Actions> {
        /**
         * 设置加载框
         * @param loading 已加载
         */
        void setLoading(boolean loading);

        /**
         * 显示结果
         * @param type 类型
         */
        void showResult(int type, Bundle bundle);
        /**
         * 显示文案
         * @param type 类型
         * @param message 消息
         */
        void showMessage(int type, String message, float progress);

        void clearViews();


        /**
         * 获取上下文
         */
        Activity getHostActivity();
    }

    /**
     * Operations the view triggers; submit starts the agent with the app key of a device.
     */
    interface Actions extends Request {
        void startCommand();
        void submit(String appKey, String deviceId);
        void cancel();
    }

}
