package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) pooled-object reset hook (ObjectPool calls it).
 */
interface Resettable {
    void reset();
}
