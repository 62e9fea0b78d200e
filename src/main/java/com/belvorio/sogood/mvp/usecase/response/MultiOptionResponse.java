/*
 * Carries a message and a list of MultiOption entries; the list given to the constructor is stored
 * and returned by getOptions without copying.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.mvp.usecase.ClearUseCase;

import java.util.List;

/**
 * 多选项响应类型
 */
public class MultiOptionResponse extends ClearUseCase.StringResponse {
    private List<MultiOption> options;

    public MultiOptionResponse(String message, List<MultiOption> options) {
        super(message);
        this.options = options;
    }


    public List<MultiOption> getOptions() {
        return options;
    }
}
