/*
 * Shows a bottom-anchored share sheet with buttons for WeChat Moments, WeChat, QQ, Qzone and
 * Weibo, plus one favorite-or-delete action. The constructor inflates the layout, sets up the
 * window and wires the buttons to onClick. Each share click passes the ShareModel and a
 * SHARE_MEDIA target to ShareHelper, the favorite button forwards to the listener from
 * setOnFavoriteListener, and every handled click then dismisses the dialog. updateFavoriteState
 * picks that button's icon and label from login state, topic owner and favorited flag, and
 * showFavoriteLayout makes its section visible.
 */
package com.lansatro.hezuba.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.ShareModel;
import com.lansatro.hezuba.ui.activity.TopicActivity;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.ShareHelper;
import com.lansatro.hezuba.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements View.OnClickListener {

    public final static String TAG = ShareDialog.class.getSimpleName();

    private Activity activity;

    private ImageView shareWeixinCircle;
    private ImageView shareWeixin;
    private ImageView shareQq;
    private ImageView shareQzone;
    private ImageView shareWeibo;
    private ImageView favoriteOrDelete;
    private TextView favoriteText;
    private TextView cancelText;
    private LinearLayout favoriteLayout;

    private ShareModel shareModel;

    /**
     * onClick calls this without a null check, so it has to be set before the favorite/delete icon
     * can be tapped.
     */
    private TopicActivity.MoreMenuListener favoriteListener;

    /**
     * Written only by updateFavoriteState, together with ownerId.
     */
    private boolean favorited = false;
    private String ownerId;

    public ShareDialog(Activity activity, ShareModel shareModel){
        super(activity);
        this.activity = activity;
        this.shareModel = shareModel;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so explicit params give the sheet full width and content
        // height.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_share_popup, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Android requires window features to be requested before setContentView; reversing these
        // two calls throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwin_anim_style);
        // A fully transparent background, so only the layout's own shapes are visible around the
        // sheet.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        initView(layout);
    }

    private void initView(View view){
        shareWeixinCircle = (ImageView) view.findViewById(R.id.iv_share_weixin_circle);
        shareWeixin = (ImageView) view.findViewById(R.id.iv_share_weixin);
        shareQq = (ImageView) view.findViewById(R.id.iv_share_qq);
        shareQzone = (ImageView) view.findViewById(R.id.iv_share_qzone);
        shareWeibo = (ImageView) view.findViewById(R.id.iv_share_weibo);
        favoriteOrDelete = (ImageView) view.findViewById(R.id.iv_favorite_or_delete);
        favoriteText = (TextView) view.findViewById(R.id.tv_favorite_or_delete);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        favoriteLayout = (LinearLayout) view.findViewById(R.id.layout_facorite);

        // favoriteText and favoriteLayout get no listener; only the icon triggers the
        // favorite/delete action.
        shareWeixinCircle.setOnClickListener(this);
        shareWeixin.setOnClickListener(this);
        shareQq.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        shareWeibo.setOnClickListener(this);
        favoriteOrDelete.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_share_weixin_circle:
                // If the WeChat client is missing, a toast is shown instead of sharing; the dialog
                // is dismissed either way.
                if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    ShareHelper.shareModel(activity, shareModel, SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    ToastUtils.showShort(activity.getString(R.string.third_no_weixin_app));
                }
                dismiss();
                break;
            case R.id.iv_share_weixin:
                if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    ShareHelper.shareModel(activity, shareModel, SHARE_MEDIA.WEIXIN);
                } else {
                    ToastUtils.showShort(activity.getString(R.string.third_no_weixin_app));
                }
                dismiss();
                break;
            case R.id.iv_share_qq:
                ShareHelper.shareModel(activity, shareModel, SHARE_MEDIA.QQ);
                dismiss();
                break;
            case R.id.iv_share_qzone:
                // The Qzone share is gated on the QQ client being installed, with the QQ-specific
                // toast otherwise.
                if(UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    ShareHelper.shareModel(activity, shareModel, SHARE_MEDIA.QZONE);
                } else {
                    ToastUtils.showShort(activity.getString(R.string.third_no_qq_app));
                }
                dismiss();
                break;
            case R.id.iv_share_weibo:
                // For Weibo the title is moved into the description and the title is set empty, on
                // a ShareModel built from the original rather than on shareModel itself.
                ShareModel shareModelNew = new ShareModel(shareModel);
                shareModelNew.setDesc(shareModel.getTitle());
                shareModelNew.setTitle("");
                ShareHelper.shareModel(activity, shareModelNew, SHARE_MEDIA.SINA);
                dismiss();
                break;
            case R.id.iv_favorite_or_delete:
                // The dialog does not decide between favorite, unfavorite and delete; the listener
                // gets one undifferentiated callback.
                favoriteListener.onClick();
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnFavoriteListener(TopicActivity.MoreMenuListener listener){
        favoriteListener = listener;
    }

    public void showFavoriteLayout(){
        favoriteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The owner test wins over favorited: logged in with ownerId "a", the current user "a" and
     * favorited true still shows delete; with user "b" it shows the favorited label. When logged
     * out, the result is always the unfavorited state.
     */
    public void updateFavoriteState(String ownerId, boolean favorited){
        this.ownerId = ownerId;
        this.favorited = favorited;

        if (HezubaApplication.getInstance().isLogin()){
            // The isEmpty guard keeps a null or empty ownerId from matching and avoids calling
            // equals on null.
            if (!TextUtils.isEmpty(ownerId) && ownerId.equals(FilterCache.getUserInfo().getId())){
                favoriteOrDelete.setBackgroundResource(R.drawable.selector_delete_topic);
                favoriteText.setText(activity.getString(R.string.common_delete));
            } else if (favorited){
                favoriteOrDelete.setBackgroundResource(R.drawable.selector_favorite_topic);
                favoriteText.setText(activity.getString(R.string.common_collection_has));
            } else {
                favoriteOrDelete.setBackgroundResource(R.drawable.selector_unfavorite_topic);
                favoriteText.setText(activity.getString(R.string.common_collection));
            }
        } else {
            favoriteOrDelete.setBackgroundResource(R.drawable.selector_unfavorite_topic);
            favoriteText.setText(activity.getString(R.string.common_collection));
        }

    }

}
