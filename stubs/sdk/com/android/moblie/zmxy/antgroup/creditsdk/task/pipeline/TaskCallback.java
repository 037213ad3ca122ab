package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) task completion callback.
 */
interface TaskCallback {
    void onComplete();
}
