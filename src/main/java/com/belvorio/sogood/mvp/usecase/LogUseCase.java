/*
 * Logs an entry and calls AiuiController.startListening on the worker thread; no result is sent to
 * the callback, and its request and response types have no fields.
 */
package com.belvorio.sogood.mvp.usecase;

import com.belvorio.common.device.Logger;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.mvp.core.UseCase;

/**
 * 日志处理
 */
public class LogUseCase extends UseCase {


    @Override
    protected void executeUseCase(RequestValues request) {
        runLogging(((LogRequest)request));
    }

    /**
     * Ignores the request, so any LogRequest, including null, behaves the same.
     */
    protected void runLogging(LogRequest request){

        Logger.logInfo(tag, "executeUseCase: ---->");

        AiuiController.getInstance().startListening();


    }

    //***************************************数据塑性********************************************
    public static final class LogResponse implements ResponseValues{

    }

    public static final class LogRequest implements RequestValues{

    }



}
