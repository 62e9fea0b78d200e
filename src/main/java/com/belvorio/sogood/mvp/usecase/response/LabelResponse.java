/*
 * Adds a label to the message of StringResponse; the constructor takes the message first, then the
 * label.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

/**
 * 带标签响应类
 */
public class LabelResponse extends ClearUseCase.StringResponse {
    private String label;


    public LabelResponse(String msg, String label) {
        super(msg);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
