/*
 * Carries a message and two further strings, first and second, all set once in the constructor in
 * that order and read back through getters.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

/**
 * 承载两个字段的响应类
 */
public class PairResponse extends ClearUseCase.StringResponse {
    private String first;
    private String second;

    public PairResponse(String msg, String first, String second) {
        super(msg);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
