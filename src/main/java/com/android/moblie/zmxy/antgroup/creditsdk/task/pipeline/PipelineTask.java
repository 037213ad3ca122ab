/*
 * Reusable Runnable wrapper handed out by the shared POOL. run appends the wrapper's name to the
 * current thread's name, runs the wrapped task, and logs any Throwable instead of letting it reach
 * the pool thread. It then restores the thread name, fires completionCallback if one is set, and
 * gives itself back to POOL, which resets its fields. After run finishes, the wrapper may be
 * handed out again, so callers must not keep or resubmit it.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.moblie.zmxy.antgroup.creditsdk.util.Logger;

public class PipelineTask implements Resettable, Runnable {
    /**
     * At most 16 idle wrappers are kept; the 8 is the buffer's starting size, which CircularBuffer
     * rounds up to 16.
     */
    public static RunnablePool POOL = new RunnablePool(8, 16);
    TaskCallback completionCallback;
    private String name;
    private int priority;
    private Runnable task;

    public PipelineTask(@NonNull Runnable runnable, @Nullable String name, int priority) {
        this.task = runnable;
        this.name = name;
        this.priority = priority;
    }

    @Override
    public void reset() {
        this.task = null;
        this.name = null;
        this.completionCallback = null;
        this.priority = 0;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTask(@NonNull Runnable task) {
        this.task = task;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Override
    public void run() {
        String threadName = Thread.currentThread().getName();
        // A thread named InnerExecutor_thread_1 running CreditRunnable_0_upload becomes
        // InnerExecutor_thread_1_CreditRunnable_0_upload until the finally block.
        if (!TextUtils.isEmpty(this.name)) {
            Thread.currentThread().setName(threadName + '_' + this.name);
        }
        try {
            this.task.run();
        } catch (Throwable e) {
            Logger.getInstance().logException("CreditRunnable", e);
        } finally {
            // The name captured before the rename is put back only when it was non-empty.
            if (!TextUtils.isEmpty(threadName)) {
                Thread.currentThread().setName(threadName);
            }
            if (this.completionCallback != null) {
                this.completionCallback.onComplete();
            }
            POOL.release(this);
        }
    }
}
