package com.android.moblie.zmxy.antgroup.creditsdk.task.pipeline;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) queue type, which CircularBuffer implements.
 */
interface Queue<E> extends java.util.Queue<E> {
}
