/*
 * Base unit of work: UseCaseHandler sets a request and a callback, then calls dispatch on a
 * scheduler thread, which hands the stored request to executeUseCase. Subclasses report by calling
 * getCallback().onResult, and a request that was never set reaches executeUseCase as null.
 */
package com.belvorio.sogood.mvp.core;

/**
 * 用例逻辑
 * 处理完成后，结果传递给 Callback
 */
public abstract class UseCase<Q extends UseCase.RequestValues,
        P extends UseCase.ResponseValues> {

    protected final String tag = getClass().getName();
    private Q request;
    private UseCaseCallback<P> callback;

    /**
     * 设置请求
     */
    public void setRequest(Q request) {
        this.request = request;
    }

    /**
     * 回调上下文
     */
    public UseCaseCallback<P> getCallback() {
        return callback;
    }

    /**
     * 设置回调
     */
    public void setCallback(UseCaseCallback<P> callback) {
        this.callback = callback;
    }

    /**
     * 执行
     */
    void dispatch() {
        executeUseCase(request);
    }

    /**
     * 执行业务逻辑
     */
    protected abstract void executeUseCase(Q request);

    /**
     * 入参
     */
    public interface RequestValues {

    }

    /**
     * 结果
     */
    public interface ResponseValues {

    }

    public interface UseCaseCallback<R> {

        void onResult(R response);
    }
}
