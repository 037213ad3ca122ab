/*
 * Pages full-size zoomable images for an image browser screen from a list of URLs or paths. Each
 * page is inflated fresh with a PhotoView and a progress bar; the photo starts invisible, and
 * loading is left to ImageUtil.displayWithLoading with that progress bar. When closeOnTap is true,
 * a tap on the photo finishes an ImageBrowserActivity context. setUrls swaps the list and
 * refreshes, and because getItemPosition always reports POSITION_NONE, the pager then rebuilds
 * every page.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * - 图片浏览器适配器 - 用于Activity中显示大图
 *
 */
public class ImageBrowserAdapter extends PagerAdapter {
    private static final String TAG = ImageBrowserAdapter.class.getSimpleName();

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
     * - 图片点击时是否可以关闭，默认允许关闭
     */
    private boolean closeOnTap = true;

    /**
     * - Photoview的监听器，用户监听Photoview的点击事件
     */
    private uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener tapListener = new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Finishes only when the context is an ImageBrowserActivity; with any other context a
            // tap does nothing.
            if (context != null && context instanceof ImageBrowserActivity) {
                ((ImageBrowserActivity) context).finish();
            }
        }
    };

    /**
     * - 构造方法，初始化时传入上下文对象和需要显示的图片数据
     */
    public ImageBrowserAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    /**
     * - 设置是否允许点击图片关闭Activity，默认允许关闭
     */
    public void setCloseOnTap(boolean closeOnTap) {
        this.closeOnTap = closeOnTap;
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
    public View createItemView(ViewGroup container, int position) {

        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.viewpage_item_photo_view, null);
        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.iv_house_pic);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_photo_album);
        // 加载完成前先隐藏图片
        photoView.setVisibility(View.INVISIBLE);
        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 设置指定位置图片要显示的网络路径或者本地路径
        String urlOrPath = urls.get(position);
        LogUtils.logInfo(TAG, "urlOrPath:" + urlOrPath);
        ImageUtil.displayWithLoading(photoView, urlOrPath, progressBar);
        // 设置图片单击允许关闭Activity
        if (this.closeOnTap) {
            // When closeOnTap is false no tap listener is set, so tapping the photo leaves the
            // screen open.
            photoView.setOnPhotoTapListener(tapListener);
        }
        // 添加View到ViewPager中
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all pages,
        // so new URLs show even at unchanged positions.
        return POSITION_NONE;
    }

    public void setUrls(List<String> urls) {
        // Refreshes at once, so the new list is used for the page count and for every rebuilt
        // page.
        this.urls = urls;
        notifyDataSetChanged();
    }

}
