/*
 * Lazily builds one shared instance around a cached thread pool whose threads InnerThreadFactory
 * names. execute wraps each runnable in a pooled PipelineTask and submits it straight to the pool.
 * destroy holds the same class lock as getInstance while it stops and empties the pipeline, shuts
 * the pool down and clears the shared instance, so the next getInstance builds a new one.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline.PipelineTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class InnerExecutor {
    private static InnerExecutor instance;
    private ExecutorTaskPipeline pipeline;
    private ThreadPoolExecutor threadPool;

    private InnerExecutor() {
        threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool(new InnerThreadFactory(this));
        pipeline = new ExecutorTaskPipeline(threadPool);
        // CallerRunsPolicy runs a rejected task on the submitting thread, or discards it once the
        // pool has been shut down.
        threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static synchronized InnerExecutor getInstance() {
        if (instance == null) {
            instance = new InnerExecutor();
        }
        return instance;
    }

    public void execute(@NonNull Runnable runnable, @Nullable String taskName) {
        PipelineTask creditRunnable = PipelineTask.POOL.obtain(runnable, taskName);
        this.threadPool.execute(creditRunnable);
    }

    public void destroy() {
        synchronized (InnerExecutor.class) {
            this.pipeline.stopAndClear();
            this.threadPool.shutdown();
            // Destroying an older, already replaced instance leaves the newer shared one in place.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
