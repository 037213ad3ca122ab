/*
 * Opens ZmxyActivity for a user by storing the user in a Bundle under the user key, which
 * ZmxyActivity.initData reads back with getParcelable.
 */
package com.lansatro.hezuba.zmxy.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansatro.hezuba.model.UserInfoModel;

/**
 * 芝麻信用启动类
 */
public class ZmxyLauncher {

    public static void start(Context context,UserInfoModel user) {
        Intent intent = new Intent(context, ZmxyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("user",user);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
