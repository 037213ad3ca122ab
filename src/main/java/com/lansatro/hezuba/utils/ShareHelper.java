/*
 * Shares titles, descriptions, links and images to social platforms through the Umeng ShareAction
 * builder. Each public method, once it has data to share, writes a new wait ProgressDialog into
 * the static Config.dialog and turns Config.IsToastTip off, then builds and fires a ShareAction.
 * These Config fields are global, so the settings from the latest call are the ones in place.
 * Every action reports to the one static shareListener, which logs the platform and shows its own
 * toast for success, failure or cancel.
 */
package com.lansatro.hezuba.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.ShareModel;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享帮助类
 */
public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * One listener instance serves every share call, so its toasts carry no per-call detail; the
     * platform appears only in the log line.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.logVerbose(TAG, "分享成功,platform" + platform);
            ToastUtils.showShort("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.logVerbose(TAG, "分享失败,platform" + platform);
            ToastUtils.showShort("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.logVerbose(TAG, "分享取消,platform" + platform);
            ToastUtils.showShort("分享取消");
        }
    };


    /**
     * 通用分享
     * 有图标地址时使用网络图片作为分享图片，否则使用app的icon
     */
    public static void shareModel(Activity activity, ShareModel model, SHARE_MEDIA media) {
        // A null model never reaches the share library; the user gets a toast instead and nothing
        // is shared.
        if (model != null) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.common_plz_wait));
            Config.dialog = dialog;
            Config.IsToastTip = false;
            ShareAction share = new ShareAction(activity);
            share.setPlatform(media).setCallback(shareListener)
                    .withTitle(model.getTitle())
                    .withText(model.getDesc())
                    .withTargetUrl(model.getUrl());
            // TextUtils.isEmpty is true for both null and "", so either one falls back to the
            // launcher icon decoded from resources. Any other value is passed to UMImage as a
            // network image address.
            if (!TextUtils.isEmpty(model.getIcon())) {
                UMImage image = new UMImage(activity, model.getIcon());//网络图片
                share.withMedia(image);

            } else {
                UMImage image = new UMImage(activity,
                        BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));//默认logo
                share.withMedia(image);
            }


            share.share();
        } else {
            ToastUtils.showShort("分享数据异常,请检查网络状态");
        }

    }

    /**
     * 通用分享
     * 这里默认app的icon作为分享图片
     */
    public static void shareModelDefaultImage(Activity activity, ShareModel model, SHARE_MEDIA media) {
        // This works the same way as shareModel, except that the model's icon is ignored and the
        // launcher icon is the image.
        if (model != null) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.common_plz_wait));
            Config.dialog = dialog;
            Config.IsToastTip = false;
            ShareAction share = new ShareAction(activity);
            share.setPlatform(media).setCallback(shareListener)
                    .withTitle(model.getTitle())
                    .withText(model.getDesc())
                    .withTargetUrl(model.getUrl());

            UMImage image = new UMImage(activity,
                    BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));//默认logo
            share.withMedia(image);

            share.share();
        } else {
            ToastUtils.showShort("分享数据异常,请检查网络状态");
        }
    }

    /**
     * 分享网页到微信好友<br/>
     *
     * @param title       标题
     * @param description 描述
     * @param webUrl      网络地址
     */
    public static void shareToWeixin(Activity activity, String title, String description, String webUrl) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.common_plz_wait));
        Config.dialog = dialog;
        Config.IsToastTip = false;

        UMImage image = new UMImage(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));//默认logo
        // Targets SHARE_MEDIA.WEIXIN with the launcher icon as the image; the title, description
        // and URL are passed through exactly as given.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withText(description)
                .withTargetUrl(webUrl)
                .share();
    }

    /**
     * 分享到微信朋友圈
     */
    public static void shareToWeixinCircle(Activity activity, String title, String description, String webUrl) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.common_plz_wait));
        Config.dialog = dialog;
        Config.IsToastTip = false;

        UMImage image = new UMImage(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));//默认logo
        // This matches shareToWeixin except that the platform is WEIXIN_CIRCLE.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
                .withMedia(image)
                .withTitle(title)
                .withText(description)
                .withTargetUrl(webUrl)
                .share();
    }

    /**
     * 分享本地图片
     */
    public static void shareImageResource(Activity activity, int imgResId) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.common_plz_wait));
        Config.dialog = dialog;
        Config.IsToastTip = false;

        // Shares the image alone, with no title, text or link, to SHARE_MEDIA.WEIXIN; imgResId
        // must name a resource that BitmapFactory can decode.
        UMImage image = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), imgResId));
        Config.IsToastTip = false;
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(image).share();
    }

    /**
     * 分享网络图片
     */
    public static void shareImageUrl(Activity activity, String imgUrl) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.common_plz_wait));
        Config.dialog = dialog;
        Config.IsToastTip = false;

        // imgUrl goes straight into UMImage as a remote image; like shareImageResource, this
        // shares only the image, to WEIXIN.
        UMImage image = new UMImage(activity, imgUrl);
        Config.IsToastTip = false;
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).withMedia(image).share();
    }

}
