/*
 * StringResponse subtype that carries only the message and adds no fields.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

/**
 * 承载无标题响应
 */
public class PlainResponse extends ClearUseCase.StringResponse {
    public PlainResponse(String msg) {
        super(msg);
    }
}
