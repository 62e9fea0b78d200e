/*
 * Runs use-case work on a bounded thread pool and posts results through a Handler to the thread
 * that created this scheduler.
 */
package com.belvorio.sogood.mvp.core;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 默认调度器
 */
public class DefaultScheduler implements Scheduler {
    private final Handler mainHandler = new Handler();
    /**
     * The pool has two core threads, up to four threads and a queue of two; with four tasks
     * running and two queued, a seventh task drops the oldest queued task without error.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 30,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValues> void postResult(final V response,
                                                              final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback simply drops the result.
                if (callback != null)
                    callback.onResult(response);
            }
        });
    }

}
