/*
 * Pages a mixed list of picture and video models on a detail screen, showing each model's image
 * and a play button when the model has a video URL. The constructor splits the models: any model
 * with a video URL sets hasVideo, and each other model's URL goes into urls, the list handed to
 * ImageBrowserActivity. Tapping the play button plays that model's video through IntentUtils.
 * Tapping the image opens the browser, except on page 0 while a video exists. The browser index is
 * the pager position minus one when a video exists, which lines up with urls only when the single
 * video model is first in the list.
 */
package com.lansatro.hezuba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailsImageAdapter2 extends PagerAdapter {
    private static final String TAG = DetailsImageAdapter2.class.getSimpleName();

    /**
     * - 上下文对象
     */
    private Context context;

    /**
     * - 要显示的图片和视频数据
     */
    private List<PicModel> models;
    /**
     * Set to true if any model has a video URL; nothing resets it.
     */
    private boolean hasVideo;

    /**
     * - 用于保存要显示的图片的Url数据
     */
    private List<String> urls;
    /**
     * - 填充器
     */
    private LayoutInflater inflater;
    /**
     * - Photoview的监听器，用户监听Photoview的点击事件
     */
    private uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener tapListener = new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (context != null && context instanceof ImageBrowserActivity) {
                ((ImageBrowserActivity) context).finish();
            }
        }
    };

    /**
     * - 构造方法，初始化时传入上下文对象和需要显示的图片数据
     */
    public DetailsImageAdapter2(Context context, List<PicModel> models) {
        this.context = context;
        this.models = models;
        // urls holds only the non-video models' URLs, in model order, so it can be shorter than
        // models.
        urls = new ArrayList<>();
        if (models != null && models.size() > 0) {
            for (PicModel model : models) {
                // TextUtils.isEmpty treats null and "" alike, so a model with either counts as a
                // picture.
                if (!TextUtils.isEmpty(model.getVideoUrl())) {
                    hasVideo = true;
                } else {
                    urls.add(model.getUrl());
                }
            }
        }

        inflater = LayoutInflater.from(context);
    }

    /**
     * - 获取数据中的图片的数量
     */
    @Override
    public int getCount() {
        // Counts all models, videos included, so the page count can exceed the size of urls.
        return models == null ? 0 : models.size();
    }

    /**
     * - 返回要显示的内容View对象
     */
    public View createItemView(final ViewGroup container, final int position) {

        final RelativeLayout itemView = (RelativeLayout) inflater.inflate(
                R.layout.layout_banner_detail, null);
        final ImageView photoView = (ImageView) itemView
                .findViewById(R.id.iv_banner_pic);
        final ImageButton btnVideoIcon = (ImageButton) itemView
                .findViewById(R.id.ib_video_icon);

        int height = DensityUtil.dpToPx(context, 250);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        photoView.setLayoutParams(layoutParams);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 设置指定位置图片要显示的网络路径或者本地路径
        final PicModel model = models.get(position);
        // Every page, video or not, displays the model's url as its image.
        String urlOrPath = model.getUrl();
        LogUtils.logInfo(TAG, "url:" + urlOrPath);
        ImageUtil.display(photoView, urlOrPath);

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a video present, a tap on page 0 deliberately does nothing.
                if (position == 0 && hasVideo) {
                    // 有视频时第一页不打开图片浏览
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putStringArrayListExtra("image_list",
                            (ArrayList<String>) urls);
                    // For example, models [video, picture A, picture B] give urls [A, B], and a
                    // tap on pager page 2 sends index 1, which is B.
                    bundle.putInt("position", hasVideo ? position - 1 : position);

                    LogUtils.logError(TAG, "position:" + position);
                    LogUtils.logError(TAG, "imageList:" + String.valueOf(urls));
                    intent.putExtras(bundle);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setClass(context, ImageBrowserActivity.class);
                    context.startActivity(intent);
                }

            }
        });

        // The play button shows only on pages whose model has a video URL; on other pages it is
        // GONE and cannot be tapped.
        if (!StringUtil.isEmpty(model.getVideoUrl())) {
            btnVideoIcon.setVisibility(View.VISIBLE);
        } else {
            btnVideoIcon.setVisibility(View.GONE);
        }


        btnVideoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays the video of the model captured for this page, not of whichever page is
                // currently visible.
                IntentUtils.playVideo(context, model.getVideoUrl());
                String videoPath = model.getVideoUrl();
                LogUtils.logError(TAG, "videoPath:" + videoPath);
            }
        });
        // 添加View到ViewPager中
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return createItemView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
