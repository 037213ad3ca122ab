/*
 * Shows a full-screen publish menu over MainActivity with two publish entries and a third image
 * that bounce in one after another. Each show hides all three images and starts an animation on
 * each, with delays of 100, 200 and 300 ms. A Handler makes each image visible once its message
 * arrives. Tapping an entry opens the matching publish screen when a session id is stored, or the
 * login screen when it is not, and then closes the popup after 500 ms. Tapping the background
 * closes it at once.
 */
package com.lansatro.hezuba.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.animation.AnimationPlayer;
import com.lansatro.hezuba.animation.Techniques;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.ui.activity.PublishRoommateActivity;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

public class PublishPopup {

    private PopupWindow popupWindow;

    /**
     * Null when the constructor gets any Activity other than MainActivity. In that case both entry
     * listeners just close the popup.
     */
    private MainActivity mainActivity;

    private ImageView tvImage;

    private ImageView wzImage;

    private ImageView yzImage;
    
    /**
     * These values must stay equal to the delays passed to animateIn in showPublishPop, because
     * each delay is sent as msg.what. If one changes without the other, no case matches and that
     * image stays invisible.
     */
    private static final int MSG_SHOW_ITEM_ONE = 100;
    private static final int MSG_SHOW_ITEM_TWO = 200;
    private static final int MSG_SHOW_ITEM_THREE = 300;

    public PublishPopup(Activity activity) {
        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }

        View v = LayoutInflater.from(activity).inflate(R.layout.layout_my_pop_fabu, null);

        popupWindow = new PopupWindow(v);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);

        // The resource drawable fills the full-screen window behind the three images.
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.my_out));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        tvImage = (ImageView) v.findViewById(R.id.pop_tv);
        wzImage = (ImageView) v.findViewById(R.id.pop_iv_wz);
        yzImage = (ImageView) v.findViewById(R.id.pop_iv_yz);

        // Any tap on the root layout that the entry images do not consume closes the popup at
        // once.
        v.findViewById(R.id.popwindow_layout)
                .setOnClickListener(closeListener);
        wzImage.setOnClickListener(publishRoommateListener);
        yzImage.setOnClickListener(publishHouseListener);
    }

    public void showPublishPop(View v) {
        // Toggle: a second call while the popup is open closes it instead of replaying the
        // animations.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // All three are hidden first, so each one appears only when its handler message
            // arrives.
            tvImage.setVisibility(View.INVISIBLE);
            yzImage.setVisibility(View.INVISIBLE);
            wzImage.setVisibility(View.INVISIBLE);
            
            // The call order sets the reveal order: yzImage (house) at 100 ms, wzImage (roommate)
            // at 200 ms, tvImage at 300 ms.
            animateIn(yzImage, 100);
            animateIn(wzImage, 200);
            animateIn(tvImage, 300);

            popupWindow.showAsDropDown(v, 0, 0);
        }
    }
    
    /**
     * Plays a 1100 ms bounce-in on view after delay ms and schedules the handler message that
     * makes view visible.
     */
    private void animateIn(final View view, final long delay) {
        AnimationPlayer.with(Techniques.BounCeInRight)
                .setDuration(1100)
                .setStartDelay(delay)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    // For wzImage, delay is 200, so when the animation reports its start, message
                    // 200 is queued 500 ms (200 + 300) later. handleMessage then matches
                    // MSG_SHOW_ITEM_TWO and shows wzImage.
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                        // the delay doubles as the message code that reveals the item
                        handler.sendEmptyMessageDelayed((int) delay, delay + 300);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                    }
                }).playOn(view);
    }
    
    /**
     * Created during field initialisation with no Looper argument, so the popup must be built on a
     * thread that has a Looper, such as the UI thread. Its messages and the delayed dismiss both
     * run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SHOW_ITEM_ONE:
                    yzImage.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_ITEM_TWO:
                    wzImage.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_ITEM_THREE:
                    tvImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    
    /**
     * Both entry listeners follow the same path. With no MainActivity they close the popup. If
     * UserPrefs.getSid() is non-empty, they record an analytics event and start the publish
     * screen. Otherwise they add the activity to the application's temp list and launch
     * LoginActivity for a result with request code 6.
     */
    private View.OnClickListener publishHouseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainActivity == null) {
                dismiss();
                return;
            }
            if (!TextUtils.isEmpty(UserPrefs.getSid())) {
                MobclickAgent.onEvent(mainActivity, "public004");//友盟统计事件
                IntentUtils.startActivity(mainActivity, PublishHouseActivity.class);
            } else {
                HezubaApplication.getInstance().addTempActivity(mainActivity);
                mainActivity.launchActivityForResult(LoginActivity.class, "login_page", 6);
            }
            // The popup closes 500 ms later rather than at once, whichever branch ran.
            dismissDelayed();
        }
    };
    
    private View.OnClickListener publishRoommateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainActivity == null) {
                dismiss();
                return;
            }
            if (!TextUtils.isEmpty(UserPrefs.getSid())) {
                MobclickAgent.onEvent(mainActivity, "public004");//友盟统计事件
                IntentUtils.startActivity(mainActivity, PublishRoommateActivity.class);
            } else {
                HezubaApplication.getInstance().addTempActivity(mainActivity);
                mainActivity.launchActivityForResult(LoginActivity.class, "login_page", 6);
            }

            dismissDelayed();
        }
    };
    
    /**
     * The showing check runs when the Runnable fires, so a popup already closed by then is left
     * alone.
     */
    private void dismissDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 500);
    }
    
    /**
     * The null and isShowing checks make extra calls do nothing.
     */
    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
}
