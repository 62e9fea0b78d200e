/*
 * Singleton that runs a use case on its scheduler and reroutes the use case's results. execute
 * wraps the caller's callback, so when the use case calls getCallback().onResult, the wrapper
 * passes the value to notifyResult. notifyResult then has the scheduler post it to the caller's
 * callback on the result thread.
 */
package com.belvorio.sogood.mvp.core;

import java.lang.ref.WeakReference;

/**
 * 用例管理器，单例
 * 在调度器中执行用例逻辑
 */
public class UseCaseHandler {
    private static UseCaseHandler instance;
    private final Scheduler scheduler;
    private static WeakReference<UseCase.UseCaseCallback> lastCallback;

    private UseCaseHandler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }


    /**
     * 执行用例，统一在回调中抛出结果
     */
    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValues>
    void execute(final UseCase<T, R> useCase, T request, UseCase.UseCaseCallback<R> callback) {

        // The request and wrapped callback are stored on the use case before it is scheduled; a
        // use case object passed to two overlapping execute calls keeps only the later pair.
        useCase.setRequest(request);
        useCase.setCallback(new CallbackWrapper<>(callback, this));
        lastCallback = new WeakReference<UseCase.UseCaseCallback>(callback);

        final WeakReference<UseCase<T, R>> useCaseRef = new WeakReference<UseCase<T, R>>(useCase);

        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                UseCase tempUseCase = useCaseRef.get();

                if (tempUseCase != null) {
                    useCase.dispatch();
                }
            }
        });
    }

    /**
     * 通知结果，回调在主线程中执行
     */
    public <V extends UseCase.ResponseValues>
    void notifyResult(final V response, final UseCase.UseCaseCallback<V> callback) {
        scheduler.postResult(response, callback);
    }

    public static UseCaseHandler getInstance() {

        // Not synchronized; the first call also builds the DefaultScheduler, whose Handler binds
        // to the calling thread's Looper, so that thread decides where results arrive.
        if (instance == null)
            instance = new UseCaseHandler(new DefaultScheduler());

        return instance;
    }

    /**
     * 包装回调，使结果经由调度器返回
     */
    private static final class CallbackWrapper<V extends UseCase.ResponseValues>
            implements UseCase.UseCaseCallback<V> {

        private final UseCase.UseCaseCallback<V> delegate;
        private final UseCaseHandler handler;

        public CallbackWrapper(UseCase.UseCaseCallback<V> callback,
                               UseCaseHandler handler) {
            this.delegate = callback;
            this.handler = handler;
        }

        /**
         * Usually invoked on the worker thread by the use case; reposting through notifyResult
         * moves delivery to the scheduler's result thread.
         */
        @Override
        public void onResult(V response) {
            // 在主线程中回调
            handler.notifyResult(response, delegate);
        }
    }
}
