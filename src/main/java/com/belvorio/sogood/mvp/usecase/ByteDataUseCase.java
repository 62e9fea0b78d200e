/*
 * Forwards the byte array of a ByteDataRequest to AiuiController.sendAudio on the worker thread.
 * It never calls its callback, so callers receive no result, and EmptyResponse carries nothing.
 */
package com.belvorio.sogood.mvp.usecase;

import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.mvp.core.UseCase;

/**
 * 二进制数据传输
 */
public class ByteDataUseCase extends UseCase {


    @Override
    protected void executeUseCase(RequestValues request) {
        sendBytes(((ByteDataRequest)request));
    }

    protected void sendBytes(ByteDataRequest request){
        AiuiController.getInstance().sendAudio(request.getData());
    }


    //***************************************数据塑性********************************************

    public static final class ByteDataRequest implements RequestValues{

        /**
         * The array passed in is stored and handed on without copying.
         */
        private byte[] data;

        public ByteDataRequest(byte[] data){
            this.data = data;
        }
        public byte[] getData(){
            return data;
        }
    }

    public static final class EmptyResponse implements ResponseValues{

    }


}
