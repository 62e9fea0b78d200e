/*
 * StringResponse subtype holding just the message passed to its constructor.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

/**
 * 承载Message的响应类
 */
public class SimpleStringResponse extends ClearUseCase.StringResponse {
    public SimpleStringResponse(String msg) {
        super(msg);
    }
}
