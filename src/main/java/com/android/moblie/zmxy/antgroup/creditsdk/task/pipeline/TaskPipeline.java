/*
 * Serial task queue: dispatchNext takes the oldest queued PipelineTask under the queue lock,
 * records it as current and hands it to the executor, or sets current to null when the queue is
 * empty. stop only clears running, which PipelineDispatcher checks before dispatching again;
 * running defaults to false.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class TaskPipeline {
    volatile PipelineTask current;
    private Executor executor;
    public final ArrayList<PipelineTask> queue = new ArrayList<>();
    volatile boolean running;
    final TaskCallback dispatcher = new PipelineDispatcher(this);

    public TaskPipeline(@NonNull Executor executor) {
        this.executor = executor;
    }

    void dispatchNext() {
        synchronized (this.queue) {
            if (this.queue.isEmpty()) {
                this.current = null;
            } else {
                this.current = this.queue.remove(0);
            }
        }
        if (this.current != null) {
            if (this.executor != null) {
                this.executor.execute(this.current);
            } else {
                // With no executor, the task has already been removed from the queue when this
                // throws.
                throw new RuntimeException("pipeline executor is null");
            }
        }
    }

    public void stop() {
        this.running = false;
    }
}
