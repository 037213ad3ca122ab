/*
 * Adds a combined stop to TaskPipeline that also empties its pending list, so tasks queued before
 * the call are dropped rather than dispatched later.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.executor;

import android.support.annotation.NonNull;

import com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline.TaskPipeline;

import java.util.concurrent.Executor;

public class ExecutorTaskPipeline extends TaskPipeline {
    public ExecutorTaskPipeline(@NonNull Executor executor) {
        super(executor);
    }

    public void stopAndClear() {
        stop();
        queue.clear();
    }
}
