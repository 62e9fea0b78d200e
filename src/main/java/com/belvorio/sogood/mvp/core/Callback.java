/*
 * Delivers a Request-typed object to its receiver; Contract.View receives its Actions this way.
 */
package com.belvorio.sogood.mvp.core;

/**
 * 回调
 */
public interface Callback<T extends Request> {

    void onResult(T request);
}
