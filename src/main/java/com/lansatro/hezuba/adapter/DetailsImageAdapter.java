/*
 * Builds detail-page image pages on demand from a list of image URLs or local paths. Each page
 * inflates a layout, fixes the image at full width and 250dp tall with center-crop, and loads the
 * picture. A click on the image opens ImageBrowserActivity with the whole list and the tapped
 * index. Pages are created fresh in instantiateItem and removed in destroyItem, with the view
 * acting as page key.
 */
package com.lansatro.hezuba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailsImageAdapter extends PagerAdapter {
    private static final String TAG = DetailsImageAdapter.class.getSimpleName();

    /**
     * - 上下文对象
     */
    private Context context;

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
            // Finishes only when the context is an ImageBrowserActivity; any other context leaves
            // the tap without effect.
            if (context != null && context instanceof ImageBrowserActivity) {
                ((ImageBrowserActivity) context).finish();
            }
        }
    };

    /**
     * - 构造方法，初始化时传入上下文对象和需要显示的图片数据
     */
    public DetailsImageAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    /**
     * - 获取数据中的图片的数量
     */
    @Override
    public int getCount() {
        // A null list gives zero pages.
        return urls == null ? 0 : urls.size();
    }

    /**
     * - 返回要显示的内容View对象
     */
    public View createItemView(final ViewGroup container, final int position) {

        // Inflated with a null root, so the layout root's own size params are not applied; the
        // addView call below gives it MATCH_PARENT in both directions instead.
        final RelativeLayout itemView = (RelativeLayout) inflater.inflate(
                R.layout.layout_banner_detail, null);
        final ImageView photoView = (ImageView) itemView
                .findViewById(R.id.iv_banner_pic);

        // Converts 250dp to pixels for the current screen density.
        int height = DensityUtil.dpToPx(context,250);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        photoView.setLayoutParams(layoutParams);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 设置指定位置图片要显示的网络路径或者本地路径
        String urlOrPath = urls.get(position);
        LogUtils.logInfo(TAG, "url:" + urlOrPath);
        ImageUtil.display(photoView, urlOrPath);

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped position and the full list travel together so the browser can open on
                // the same image.
                bundle.putInt("position", position);
                intent.putStringArrayListExtra("image_list",
                        (ArrayList<String>) urls);
                intent.putExtras(bundle);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.setClass(context, ImageBrowserActivity.class);
                context.startActivity(intent);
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
        // Removes exactly the view instantiateItem returned, since that view is the page object.
        container.removeView((View) object);
    }

}
