package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) queue fill state: head == tail is Empty or Full.
 */
enum QueueState {
    Empty, Normal, Full
}
