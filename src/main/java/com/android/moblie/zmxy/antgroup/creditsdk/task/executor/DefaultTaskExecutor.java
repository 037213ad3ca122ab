package com.android.moblie.zmxy.antgroup.creditsdk.task.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Every instance shares the process-wide InnerExecutor singleton.
 */
public class DefaultTaskExecutor implements TaskExecutor {
    private InnerExecutor executor = InnerExecutor.getInstance();

    @Override
    public void shutdown() {
        // Destroys the shared singleton for every holder; their next execute gets a fresh one.
        this.executor.destroy();
    }

    @Override
    public void execute(@NonNull Runnable runnable, @Nullable String taskName) {
        this.executor = InnerExecutor.getInstance();
        this.executor.execute(runnable, taskName);
    }
}
