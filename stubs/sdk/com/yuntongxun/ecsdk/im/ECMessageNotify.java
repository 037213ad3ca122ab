package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) message notice type. The hub sends none.
 */
public class ECMessageNotify {
}
