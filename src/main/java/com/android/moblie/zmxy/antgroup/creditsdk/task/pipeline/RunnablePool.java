/*
 * Hands out PipelineTask wrappers, reusing an idle one from the inherited buffer when there is one
 * and otherwise building a new one. obtain and acquire synchronize on the pool, which is the same
 * lock ObjectPool.release takes, so all buffer access is serialized.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class RunnablePool extends ObjectPool<PipelineTask> {
    private final AtomicInteger counter = new AtomicInteger(0);

    public RunnablePool(int initialCapacity, int maxSize) {
        super(initialCapacity, maxSize);
    }

    public synchronized PipelineTask obtain(@NonNull Runnable runnable, @Nullable String runnableName) {
        return acquire(runnable, runnableName, 0);
    }

    /**
     * Prefixes a counter to the name: an empty name gives CreditRunnable_0, and a later call with
     * upload gives CreditRunnable_1_upload. The counter advances only when a new wrapper is built.
     */
    PipelineTask create(@NonNull Runnable runnable, @Nullable String runnableName, int priority) {
        StringBuilder stringBuilder;
        if (TextUtils.isEmpty(runnableName)) {
            stringBuilder = new StringBuilder();
            runnableName = stringBuilder.append("CreditRunnable_").append(this.counter.getAndIncrement()).toString();
        } else {
            stringBuilder = new StringBuilder();
            runnableName = stringBuilder.append("CreditRunnable_").append(this.counter.getAndIncrement()).append('_').append(runnableName).toString();
        }
        return new PipelineTask(runnable, runnableName, priority);
    }

    public synchronized PipelineTask acquire(@NonNull Runnable runnable, @Nullable String runnableName, int priority) {
        PipelineTask creditRunnable;
        if (this.pool.size() == 0) {
            creditRunnable = create(runnable, runnableName, priority);
        } else {
            // poll cannot return null here because size was checked; a reused wrapper takes the
            // caller's name as given, without the counter prefix that create adds.
            creditRunnable = this.pool.poll();
            creditRunnable.setTask(runnable);
            creditRunnable.setName(runnableName);
            creditRunnable.setPriority(priority);
        }
        return creditRunnable;
    }
}
