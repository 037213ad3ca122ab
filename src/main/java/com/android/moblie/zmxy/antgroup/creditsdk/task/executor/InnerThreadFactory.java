/*
 * Gives each thread it creates the name InnerExecutor_thread_N, where an atomic counter makes N
 * unique per factory even when the pool adds threads concurrently.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class InnerThreadFactory implements ThreadFactory {
    private AtomicInteger threadCount;
    final InnerExecutor outer;

    InnerThreadFactory(InnerExecutor executor) {
        this.outer = executor;
        this.threadCount = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        StringBuilder stringBuilder = new StringBuilder();
        // incrementAndGet runs before the append, so the first thread gets suffix 1, not 0.
        String threadName = stringBuilder.append("InnerExecutor_thread_").append(this.threadCount.incrementAndGet()).toString();
        return new Thread(runnable, threadName);
    }
}
