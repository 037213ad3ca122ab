package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) image body.
 */
public class ECImageMessageBody extends ECFileMessageBody {
}
