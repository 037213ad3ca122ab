/*
 * Static helpers that start circle-related activities, passing the target id as a string extra.
 * The circle page gets it under "circleId", while topic detail and send-topic both use "id".
 */
package com.lansatro.hezuba.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.SendTopicActivity;
import com.lansatro.hezuba.ui.activity.TopicActivity;

/**
 * 圈子相关页面的跳转：圈子主页、话题详情、发布话题
 */
public class CircleNavigator {

    /**
     * 打开圈子主页
     */
    public static void openCircle(Context context, String circleId) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context, and
        // none is added here, so callers pass an activity.
        context.startActivity(new Intent(context, CircleActivity.class).putExtra("circleId", circleId));
    }

    /**
     * 打开话题详情
     */
    public static void openTopicDetail(Context context, String topicId) {
        context.startActivity(new Intent(context, TopicActivity.class).putExtra("id", topicId));
    }

    /**
     * Same screen and extra as openTopicDetail.
     */
    public static void openCircleTopic(Context context, String topicId) {
        openTopicDetail(context, topicId);
    }

    /**
     * 在圈子中发布话题
     */
    public static void startSendTopic(Activity activity, String circleId) {
        // Here the "id" extra carries a circle id, not a topic id.
        activity.startActivity(new Intent(activity, SendTopicActivity.class).putExtra("id", circleId));
    }
}
