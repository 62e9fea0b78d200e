/*
 * StringResponse subtype holding only its message, with no added fields.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

public class TagResponse extends ClearUseCase.StringResponse {
    public TagResponse(String msg) {
        super(msg);
    }
}
