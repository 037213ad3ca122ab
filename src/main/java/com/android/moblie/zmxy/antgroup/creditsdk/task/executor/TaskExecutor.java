/*
 * Contract for running a runnable under an optional name and for shutting the executor down.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.task.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface TaskExecutor {
    void shutdown();

    void execute(@NonNull Runnable runnable, @Nullable String taskName);
}
