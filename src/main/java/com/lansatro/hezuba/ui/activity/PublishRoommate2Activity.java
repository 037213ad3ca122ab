/*
 * Uses the first step's layout but only labels the city row. Opening the screen records the
 * "public005" analytics event. The next-step button shows a toast and registers the activity with
 * the application, without checking any input or opening another screen.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.ToastUtil;
import com.andexert.library.RippleView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布找舍友--获取需求信息
 */
@ContentView(R.layout.activity_publish_roommate1)
public class PublishRoommate2Activity extends BaseActivity{
    @ViewInject(R.id.content_layout)
    private View contentView;
    @ViewInject(R.id.rv_next_step)
    private RippleView rvNextStep;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        MobclickAgent.onEvent(this, "public005");
    }

    private void initView()
    {
        View layout_city = contentView.findViewById(R.id.layout_city);
        TextView tv_left_text = (TextView) layout_city.findViewById(R.id.tv_left_text);
        TextView tv_right_text = (TextView) layout_city.findViewById(R.id.tv_right_text);
        tv_left_text.setText(R.string.publish_city);
    }

    @Event(R.id.rv_next_step)
    private void nextStepClick(View v) {
        ToastUtil.showShort("下一步");
        // Registration follows the toast, as the first step does after it launches its next
        // screen.
        HezubaApplication.getInstance().addTempActivity(this);
    }
}
