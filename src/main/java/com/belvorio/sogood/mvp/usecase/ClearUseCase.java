/*
 * Calls AiuiController.startAudio, then reports a StringResponse with an empty message through the
 * callback; StringResponse is also the base of the response types that carry richer data.
 */
package com.belvorio.sogood.mvp.usecase;

import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.mvp.core.UseCase;

/**
 * 清除用例，完成后回调空消息
 */
public class ClearUseCase extends UseCase {

    @Override
    protected void executeUseCase(RequestValues request) {
        clearCache(((ClearRequest)request));
    }

    protected void clearCache(ClearRequest request){

        AiuiController.getInstance().startAudio();

        // The empty string only signals completion; it carries no data.
        getCallback().onResult(new StringResponse(""));
    }

    public static class StringResponse implements ResponseValues{
        protected String message;

        public StringResponse(String message){
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class ClearRequest implements RequestValues{

    }
}
