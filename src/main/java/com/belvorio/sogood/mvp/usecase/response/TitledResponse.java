/*
 * Carries a message with a title and subtitle; the constructor takes the message first, then the
 * title, then the subtitle, and the getters return each one unchanged.
 */
package com.belvorio.sogood.mvp.usecase.response;

import com.belvorio.sogood.mvp.usecase.ClearUseCase;

/**
 * 带标题响应类
 */

public class TitledResponse extends ClearUseCase.StringResponse {
    private String title;
    private String subtitle;

    public TitledResponse(String msg, String title, String subtitle) {
        super(msg);
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
