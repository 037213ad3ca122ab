package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.os.Bundle;

/**
 * Stand-in for the Zhima credit SDK's (creditsdk) authorisation callback.
 */
public interface ICreditListener {
    void onComplete(Bundle result);

    void onError(Bundle extInfo);

    void onCancel();
}
