/*
 * Separates where use-case work runs from where its results are delivered.
 */
package com.belvorio.sogood.mvp.core;

/**
 * 调度器
 */
public interface Scheduler {

    void execute(Runnable runnable);

    <V extends UseCase.ResponseValues> void postResult(V response,
                                                       UseCase.UseCaseCallback<V> callback);
}
