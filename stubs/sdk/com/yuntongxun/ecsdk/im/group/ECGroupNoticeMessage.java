package com.yuntongxun.ecsdk.im.group;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) group notice type. The hub has no groups.
 */
public class ECGroupNoticeMessage {
}
