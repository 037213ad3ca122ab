package com.yuntongxun.ecsdk;

import java.io.Serializable;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) common message body type.
 */
public abstract class ECMessageBody implements Serializable {
}
