/*
 * Handles JPush broadcasts by action. It logs registration IDs, custom messages, rich-push
 * callbacks and connection changes, relays received notifications to in-app listeners, and routes
 * opened notifications to screens. Both notification branches parse the EXTRA_EXTRA JSON into a
 * PushModel and switch on its type. The opened branch also uses the model's value as an ID or URL.
 * Every activity start adds FLAG_ACTIVITY_NEW_TASK because a receiver's Context is not an
 * activity.
 */
package com.lansatro.hezuba.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.model.PushModel;
import com.lansatro.hezuba.ui.activity.ApartmentDetailActivity;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.TopicActivity;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.LogUtils;

/**
 * JPush 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Every log line here, including the connection-change Log.e call, uses this tag, so JPush
     * output can be filtered together.
     */
    private static final String LOG_TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Logs all extras before dispatch; bundleToString returns an empty string for a null
        // bundle, so this line runs even when nothing else is handled.
        LogUtils.logVerbose(LOG_TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        // A null bundle stops all handling, even for connection changes, whose branch reads only
        // the intent.
        if (bundle == null) {
            LogUtils.logVerbose(LOG_TAG, "bundle is null");
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleMessage(context,bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // The custom JSON payload sent with the push; its type field decides what happens
            // next.
            String json= (String) bundle.get(JPushInterface.EXTRA_EXTRA);
            LogUtils.logVerbose(LOG_TAG, "点击接收到的json:" + json);
            PushModel pushModel= GsonHelper.parseModel(json,PushModel.class);
            int type= pushModel.getType();
            // Types 1 and 5 do nothing on arrival; any other type sends the local broadcast
            // MY_MESSAGE_DATA_NOTIFY. For example, type 2 notifies the in-app receivers registered
            // for that action.
            switch (type){
                case  1:
                    break;
                case  5:
                    break;
                default:
                {
                    Intent intent1=new Intent("MY_MESSAGE_DATA_NOTIFY");
                    // Sent through LocalBroadcastManager, so only receivers registered inside this
                    // app's process get it.
                    LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent1);
                };
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] 用户点击打开了通知");
            // Tells JPush that the user opened this message, identified by its message ID.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

            String json= (String) bundle.get(JPushInterface.EXTRA_EXTRA);
            LogUtils.logVerbose(LOG_TAG, "点击接收到的json:" + json);
            PushModel pushModel= GsonHelper.parseModel(json,PushModel.class);
            int type= pushModel.getType();
            // For types 2, 3, 4 and 6 value carries an ID; for type 5 it is the URL to open.
            String value=pushModel.getValue();
            LogUtils.logVerbose(LOG_TAG, "打开的通知内容为："+pushModel.toString()+",value:"+value);

            switch (type){
                case  1: //去主界面
                {
                    Intent pushtent=new Intent(context, MainActivity.class);
                    // Cases 1 to 3 forward all the push extras to the target screen; cases 4 to 6
                    // pass only the extras they set themselves.
                    pushtent.putExtras(bundle);
                    // A receiver's Context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    pushtent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushtent);
                }
                 break;
                case  2:{
                    //去求租详情页
                    Intent pushtent=new Intent(context,RentDetailActivity.class);
                    pushtent.putExtras(bundle);
                    // Cases 2 and 3 open the same screen; typeId "2" here and "1" in case 3 select
                    // between them, and both pass value as typeValueId.
                    pushtent.putExtra("typeId","2");
                    pushtent.putExtra("typeValueId",""+value);
                    pushtent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushtent);
                    LogUtils.logVerbose(LOG_TAG, "去求租详情页面");
                }break;
                case  3:{
                    //去出租详情页
                    Intent pushtent=new Intent(context,RentDetailActivity.class);
                    pushtent.putExtras(bundle);
                    pushtent.putExtra("typeId","1");
                    pushtent.putExtra("typeValueId",""+value);
                    pushtent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushtent);
                    LogUtils.logVerbose(LOG_TAG, "去出租详情页面");
                } break;
                case  4:{
                     //去指定的房源详情页
                    Intent pushtent=new Intent(context,ApartmentDetailActivity.class);
                    pushtent.putExtra("typeId","1");
                    pushtent.putExtra("id",""+value);
                    pushtent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushtent);
                }break;
                case  5:{
                    //打开指定的Url
                    LogUtils.logVerbose(LOG_TAG, "要打开的url为:"+pushModel.getValue());
                    openUrl(context,type,value);
                }break;
                case  6:{
                    //打开主题页
                    Intent pushtent=new Intent(context,TopicActivity.class);
                    // A fresh Bundle carries only the id, so the push extras are not forwarded to
                    // this screen.
                    Bundle bd = new Bundle();
                    bd.putString("id", value);
                    pushtent.putExtras(bd);
                    pushtent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(pushtent);
                }break;
                // Unknown types open nothing; the open has already been reported to JPush above.
                default:break;
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Reads the state from the intent itself and defaults to false when the extra is
            // missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(LOG_TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

        } else {
            LogUtils.logVerbose(LOG_TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }

    }

    private void handleMessage(Context context, Bundle bundle) {
   }

    /**
     * Opens value as the "url" extra of AppBrowserActivity in a new task.
     */
    private void openUrl(Context context,int type, String value) {
        Intent openUrl=new Intent(context,AppBrowserActivity.class);
        openUrl.putExtra("url",""+value);
        openUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openUrl);
    }


    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line for each extra. The notification ID is read as an
        // int, the connection flag as a boolean, and every other key as a String.
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            // A null bundle yields an empty string, so the caller can log without checking.
            return sb.toString();
        }
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }



}
