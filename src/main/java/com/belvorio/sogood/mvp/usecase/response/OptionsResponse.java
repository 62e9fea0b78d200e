/*
 * Carries a label, a message and a code, plus an option list that starts empty and is filled
 * through the list that getOptions returns.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.bean.MultiOption;
import com.belvorio.sogood.mvp.usecase.ClearUseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签与代码的响应类
 */
public class OptionsResponse extends ClearUseCase.StringResponse {
    private String code;
    private String label;
    private List<MultiOption> options = new ArrayList<>();

    /**
     * The argument order is label, message, code, unlike LabelResponse, whose message comes first.
     */
    public OptionsResponse(String label, String msg, String code) {
        super(msg);
        this.code = code;
        this.label = label;
    }


    public List<MultiOption> getOptions() {
        return options;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
