/*
 * Pages a banner carousel from a caller-supplied list of prebuilt views paired by index with
 * banner models. When the pager asks for a page, instantiateItem stretches the page's image to the
 * full screen width at a 750:242 aspect and loads the model's picture. It also installs a click
 * handler that routes by the model's type name to a circle, a circle topic, a rental detail, a
 * user page or an in-app browser. getCount reads only the views list, so the models list must have
 * an entry for every view index. Pages are the same view objects each time, never inflated here.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.BannerValueModel;
import com.lansatro.hezuba.ui.activity.AppBrowserActivity;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.ScreenUtil;
import com.lansatro.hezuba.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdAdapter extends PagerAdapter {
    private static final String TAG = BannerAdAdapter.class.getSimpleName();

    private List<View> views = new ArrayList<>();
    /**
     * Activity或者Context上下文
     */
    private Context context = HezubaApplication.getInstance();

    private List<BannerValueModel> models;

    public BannerAdAdapter(List<View> views, List<BannerValueModel> models) {
        this.views = views;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null views list yields zero pages instead of failing.
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view looked up by position rather than the passed object, which is the same
        // view because instantiateItem returns views.get(position).
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_pic);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int screenWidth = ScreenUtil.getScreenWidth(context);
        lp.width = screenWidth;
        int radio = 242;
        // Height scales the screen width by 242/750; for example, a 1080-pixel-wide screen gives
        // 1080 / 750 * 242 = 348.48, truncated to 348 pixels.
        lp.height = (int) ((screenWidth / 750.0f) * radio);
        // The params just edited are passed through ViewUtils.setBannerLayoutParams, and its
        // result becomes the image's final layout params.
        imageView.setLayoutParams(ViewUtils.setBannerLayoutParams(imageView.getLayoutParams()));
        final BannerValueModel item = models.get(position);
        final BannerValueModel.BannerValueData data = item.getData();
        ImageUtil.display(imageView, item.getPic());
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String bannerId = data.getId() + "";
                // Type names outside these cases match nothing, so the click does nothing.
                switch (item.getTypeName()) {
                    case "detailCircle": // 圈子资讯
                        CircleNavigator.openCircle(v.getContext(), bannerId);
                        break;
                    case "detailCircleTopic": // 圈子话题
                        CircleNavigator.openCircleTopic(v.getContext(), bannerId);
                        break;
                    case "detailApartment": // 公寓
                        // The apartment, want and rent cases differ only by the string code passed
                        // to openRentDetail; the Douban case below reuses code "1" with the
                        // boolean argument set to true.
                        IntentUtils.openRentDetail(BannerAdAdapter.this.context, bannerId, "4", false,
                                null);
                        break;
                    case "detailRoomie": // 室友头条
                        // Opens the user page with the banner data id placed in the "userId"
                        // extra.
                        IntentUtils.startActivityWithStringExtra(BannerAdAdapter.this.context,
                                PersonalCenterActivity.class, "userId", data.getId()
                                        + "");
                        break;
                    case "detailWant": // 求租头条
                        IntentUtils.openRentDetail(BannerAdAdapter.this.context, bannerId, "2", false,
                                null);
                        break;
                    case "detailRent": // 整租
                        IntentUtils.openRentDetail(BannerAdAdapter.this.context, bannerId, "1", false,
                                null);
                        break;
                    case "detailDouban": // 豆瓣头条
                        IntentUtils.openRentDetail(BannerAdAdapter.this.context, bannerId, "1", true,
                                null);
                        break;
                    case "h5":
                        // The h5 case opens the browser with the data's url in the "url" extra
                        // instead of the id.
                        IntentUtils.startActivityWithStringExtra(BannerAdAdapter.this.context,
                                AppBrowserActivity.class, "url", data.getUrl());

                }
            }

        });
        // Removing first keeps addView from receiving a view that is still a child of this
        // container, since a view that already has a parent cannot be added again.
        container.removeView(views.get(position));
        container.addView(views.get(position));
        // The view itself is the page key, which is what the identity check in isViewFromObject
        // expects.
        return views.get(position);
    }

}
