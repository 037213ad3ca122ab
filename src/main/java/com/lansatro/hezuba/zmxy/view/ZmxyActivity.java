/*
 * Shows a user's credit score page. initData reads the UserInfoModel passed under the user extra
 * and decides whether this is the logged-in user's own page and whether a score is present.
 * updateView then sets the backgrounds, the button, the avatar and the nickname, and, when a score
 * is present, fills the panel and starts the rising number. scoreListener, handed to the panel,
 * picks a background band, and buildSesameModel maps the same 550, 600, 650 and 700 cut-offs to
 * level labels. A result code of 101 reloads the cached user and redraws the page as the user's
 * own scored page.
 */
package com.lansatro.hezuba.zmxy.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.ui.activity.BaseActivity;
import com.lansatro.hezuba.ui.activity.BindZmxyActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zmxy)
public class ZmxyActivity extends BaseActivity {

    public static final String TAG = ZmxyActivity.class.getSimpleName();

    @ViewInject(R.id.panel)
    private SesameCreditPanel panel;
    //芝麻信用背景frame
    @ViewInject(R.id.bg_zmxy)
    private FrameLayout bgFrame;
    //芝麻信用背景frame(未绑定)
    @ViewInject(R.id.zmxy_unbind_bg)
    private FrameLayout unbindBgFrame;
    //用户名TextView
    @ViewInject(R.id.zmxy_user_name)
    private TextView userNameView;
    //头像View
    @ViewInject(R.id.zmxy_user_avatar)
    private CircleImageView userAvatarView;
    //绑定、我的芝麻信用按钮
    @ViewInject(R.id.btn_bind)
    private Button bindButton;
    //分数TextView
    @ViewInject(R.id.tv_rise_num)
    private RiseNumberTextView riseNumberView;
    //展示芝麻信用的用户
    private UserInfoModel userInfo;

    /**
     * Both flags are set in initData and read again by btnZmxy when the button is tapped.
     */
    private boolean hasScore = false;
    private boolean isSelf = false;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    private ScoreListener scoreListener = new ScoreListener() {
        @Override
        public void onScoreChanged(int scoreStr) {
            // Every int falls into exactly one band: 700 gives shape_zmxy_700, 701 gives
            // shape_zmxy_950 and 550 or less gives shape_zmxy_550.
            if (scoreStr >700) {
                bgFrame.setBackgroundResource(R.drawable.shape_zmxy_950);
            }else if(scoreStr >650 && scoreStr<=700) {
                bgFrame.setBackgroundResource(R.drawable.shape_zmxy_700);
            }else if(scoreStr>600 && scoreStr<=650) {
                bgFrame.setBackgroundResource(R.drawable.shape_zmxy_650);
            }else if(scoreStr>550 && scoreStr<=600) {
                bgFrame.setBackgroundResource(R.drawable.shape_zmxy_600);
            }else if(scoreStr<=550){
                bgFrame.setBackgroundResource(R.drawable.shape_zmxy_550);
            }
        }
    };

    //返回当前的分数状态
    public interface ScoreListener{
        void onScoreChanged(int scoreStr);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // getExtras is not null-checked; ZmxyLauncher always supplies a bundle holding this key.
        userInfo = getIntent().getExtras().getParcelable("user");

        // With no user in the extras, the page keeps its layout defaults and nothing is filled in.
        if(userInfo!=null){
            // The page is the user's own only when the cached logged-in user has the same id;
            // getId must be non-null here.
            if(FilterCache.getUserInfo()!=null && userInfo.getId().equals(FilterCache.getUserInfo().getId())){
                isSelf = true;//是自己
                // A null or empty score string counts as not bound.
                if(!TextUtils.isEmpty(userInfo.getZmScore())){
                    hasScore = true;//已经绑定
                }else{
                    hasScore = false;//未绑定
                }
            }else{
                isSelf = false;//访问他人芝麻信用页面
                // Another user's page counts as scored only when that user's score is non-empty.
                hasScore = !TextUtils.isEmpty(userInfo.getZmScore());
            }
            updateView(isSelf,hasScore,userInfo);
        }
    }

    /**
     * Own page with a score shows the bound background and hides the button. Own page without a
     * score shows the unbound background and a bind button. Another user's page always shows the
     * bound background and a button labelled for viewing one's own score, whatever hasScore says.
     */
    private void updateView(boolean isSelf,boolean hasScore,UserInfoModel userInfo) {

        if(isSelf){
            if(hasScore){//自己，已绑定
                bgFrame.setVisibility(View.VISIBLE);
                unbindBgFrame.setVisibility(View.GONE);
                bindButton.setVisibility(View.GONE);
            }else{//自己，未绑定
                bgFrame.setVisibility(View.GONE);
                unbindBgFrame.setVisibility(View.VISIBLE);
                bindButton.setVisibility(View.VISIBLE);
                bindButton.setText(getString(R.string.common_immediately_bind));
            }
        }else{//访问他人芝麻信用页面
            bgFrame.setVisibility(View.VISIBLE);
            unbindBgFrame.setVisibility(View.GONE);
            bindButton.setVisibility(View.VISIBLE);
            bindButton.setText(getString(R.string.zmxy_chat_my_zmxy));
        }

        ImageUtil.display(userAvatarView,userInfo.getAvatar());
        userNameView.setText(userInfo.getNickname());

        // Without a score, the panel and the rising number are left untouched.
        if(hasScore){
            panel.setData(buildSesameModel(), scoreListener);

            // The score string must parse as a decimal int or Integer.valueOf throws; 680 animates
            // to 680 over 3200 ms, with target and duration set before the start.
            riseNumberView.onRiseInt(Integer.valueOf(userInfo.getZmScore()));
            riseNumberView.onRiseDuration(3200L);
            riseNumberView.onRiseStart();
        }
    }

    /**
     * On one's own page this opens the binding screen with request code 100. On another user's
     * page it opens the logged-in user's own page, or the login screen when nobody is cached as
     * logged in.
     */
    @Event(R.id.btn_bind)
    private void btnZmxy(View view){
        //该接口同时处理绑定和聊天状态中 查看芝麻信用的功能
        if(isSelf){//绑定 : 未绑定  查看更改 : 已绑定
            openActivityForResult(BindZmxyActivity.class,100);
        }else{
            //获取当前登陆的用户信息
            UserInfoModel user = FilterCache.getUserInfo();
            if(user!=null){
                //跳转启动芝麻信用页面
                ZmxyLauncher.start(this,user);
            }else{
                openActivity(LoginActivity.class,"login_page",21);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any request returning 101 redraws; the cached user is
        // assumed to be present, since the log line dereferences it.
        if(resultCode==101){
            userInfo = FilterCache.getUserInfo();
            LogUtils.logVerbose(TAG, "onActivityResult scorezmxy = "+userInfo.getZmScore());
            updateView(true,true,userInfo);
        }
    }

    /**
     * Maps the score to a level label using the same cut-offs as scoreListener; 620, for example,
     * gives zmxy_well. It also builds five band items.
     */
    private SesameModel buildSesameModel() {

        SesameModel sesameModel = new SesameModel();

        // Parses the same score string as updateView, so the same decimal-int requirement applies.
        int score = Integer.valueOf(userInfo.getZmScore());
        String levelStr = "";
        if(score<=550){
            levelStr = getString(R.string.zmxy_range);
        }else if(score>550 && score<=600){
            levelStr =  getString(R.string.zmxy_medium);
        }else if(score>600 && score<=650){
            levelStr =  getString(R.string.zmxy_well);
        }else if(score>650 && score<=700){
            levelStr =  getString(R.string.zmxy_excellent);
        }else if(score>700){
            levelStr =  getString(R.string.zmxy_super);
        }

        sesameModel.setScore(score);
        sesameModel.setLevel(levelStr);
        sesameModel.setDisplayScore(350);
        sesameModel.setMaxScore(950);
        sesameModel.setSummary(getString(R.string.zmxy_pf));

        ArrayList<SesameItemModel> items = new ArrayList<>();
        // Each item receives a band's lower score through setMax and its upper score through
        // setMin; the first band gets 350 and 550.
        SesameItemModel sesameItemModel1 = new SesameItemModel();
        sesameItemModel1.setLabel(getString(R.string.zmxy_common_range));
        sesameItemModel1.setMax(350);
        sesameItemModel1.setMin(550);

        SesameItemModel sesameItemModel2 = new SesameItemModel();
        sesameItemModel2.setLabel(getString(R.string.zmxy_common_medium));
        sesameItemModel2.setMax(550);
        sesameItemModel2.setMin(600);

        SesameItemModel sesameItemModel3 = new SesameItemModel();
        sesameItemModel3.setLabel(getString(R.string.zmxy_common_well));
        sesameItemModel3.setMax(600);
        sesameItemModel3.setMin(650);

        SesameItemModel sesameItemModel4 = new SesameItemModel();
        sesameItemModel4.setLabel(getString(R.string.zmxy_common_excellent));
        sesameItemModel4.setMax(650);
        sesameItemModel4.setMin(700);

        SesameItemModel sesameItemModel5 = new SesameItemModel();
        sesameItemModel5.setLabel(getString(R.string.zmxy_common_super));
        sesameItemModel5.setMax(700);
        sesameItemModel5.setMin(950);

        // Items are added from the lowest band to the highest.
        items.add(sesameItemModel1);
        items.add(sesameItemModel2);
        items.add(sesameItemModel3);
        items.add(sesameItemModel4);
        items.add(sesameItemModel5);

        sesameModel.setItems(items);

        return sesameModel;
    }
}
