package com.lansatro.hezuba.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 本类的作用是配合需要使用微信分享的时候要回调的类
 */

public class WXEntryActivity extends WXCallbackActivity {
}
