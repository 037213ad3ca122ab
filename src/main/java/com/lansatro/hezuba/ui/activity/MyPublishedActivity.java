/*
 * Shows the signed-in user's first published listing and lets them flip its marked state with one
 * button. init posts a request and, when the response holds any listings, stores the first in
 * value and calls setData, which fills the text views, builds one pager page and one indicator dot
 * per image URL, and loads tags from the local database. btnClick posts the listing's id and
 * current stateId to an endpoint chosen by typeId. On success it swaps the button's label and
 * colours and toggles stateId between "1" and "2". Only setData fills typeId, stateId, id and
 * indicator_imgs, and btnClick and the pager listener both read them.
 */
package com.lansatro.hezuba.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DetailViewpagerAdapter;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.HzDetailInfoModel;
import com.lansatro.hezuba.model.HzUserModel;
import com.lansatro.hezuba.model.MyPublishedModel;
import com.lansatro.hezuba.model.PublishMarkedModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.NestedListView;
import com.lansatro.hezuba.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我发布的
 */
@ContentView(R.layout.activity_my_published)
public class MyPublishedActivity extends BaseActivity {
    private static final String TAG = MyPublishedActivity.class.getSimpleName();
    /**
     * Both constants are compared against stateId, to tell marked from unmarked, and against
     * typeId, to choose the toggle endpoint.
     */
    public static String RENT_MARKED = "1";
    public static String WANT_MARKED = "2";
    private ArrayList<View> viewList;
    private LayoutInflater inflater;
    private View item;
    private ImageView imgView;
    /**
     * Filled in setData with one model per tag id found in the user's tag map under key "1", then
     * handed to the tag cloud.
     */
    private List<TagValueModel> tag = new ArrayList<TagValueModel>();
    /**
     * The length of this array sizes the pager pages, the indicator array and the dot row, so
     * index i means the same image in all three.
     */
    private String[] imaUrl;//图片地址
    private TagValueModel tagModel;
    /**
     * Copied from the displayed listing in setData and sent by btnClick; stateId is then flipped
     * after each successful toggle.
     */
    private String typeId, stateId, id;
    private String url;
    @ViewInject(R.id.btn_marked)
    private Button btnMarked;
    @ViewInject(R.id.iv_no_show)
    private ImageView ivShowNo;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;
    // user hezu info
    @ViewInject(R.id.iv_user_pic)
    private ImageView ivUserPic;
    @ViewInject(R.id.tv_user_name)
    private TextView tvUserName;
    @ViewInject(R.id.tv_user_age)
    private TextView tvUserAge;
    @ViewInject(R.id.tv_user_sex)
    private TextView tvUserSex;
    @ViewInject(R.id.tv_user_des)
    private TextView tvUserDes;
    @ViewInject(R.id.tag_cloud_view)
    private TagCloudView tagView;
    /**
     * The first entry of the published list; later entries are not shown.
     */
    private HzDetailInfoModel value;
    @ViewInject(R.id.iv_banner)
    private ViewPager viewpager;
    /**
     * One dot per image, indexed like the pager positions so onPageSelected can highlight
     * indicator_imgs[position].
     */
    private ImageView[] indicator_imgs;
    /**
     * 图片-展示状态与自己状态显示
     */
    @ViewInject(R.id.ll_user_rent)
    private LinearLayout llRent;
    @ViewInject(R.id.tv_user_rent)
    private TextView tvUserRent;
    @ViewInject(R.id.tv_user_postion)
    private TextView tvUserPos;
    @ViewInject(R.id.cv_iv_pos)
    private ImageView ivPos;
    @ViewInject(R.id.tv_user_fav)
    private TextView tvUserFav;
    @ViewInject(R.id.cv_iv_fav)
    private ImageView ivFav;
    @ViewInject(R.id.tv_user_msg)
    private TextView tvUserMsg;
    // my reply info 回复留言
    @ViewInject(R.id.hezu_lv_msg)
    private NestedListView lvMsg;
    @ViewInject(R.id.tv_time_reply)
    private TextView tvTimeReply;
    @ViewInject(R.id.tv_my_reply)
    private TextView tvMyReply;

    @Override
    protected void init(Bundle savedInstanceState) {
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_PUBLISHED_URL);
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            // A null parse result does nothing; a nonzero error code shows its description as a
            // short toast.
            @Override
            public void onSuccess(String result) {
                MyPublishedModel model = GsonUtil.parseMyPublishInfo(result);
                Logger.w(TAG, "xxxx" + result);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        // An empty list shows the placeholder image and hides both the content and
                        // the toggle button.
                        if (model.getValue().size() == 0) {
                            ivShowNo.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            btnMarked.setVisibility(View.GONE);
                        } else {
                            value = model.getValue().get(0);
                            setData();
                        }
                    } else {
                        String des = ErrorCodeHelper.getGlobalErrorDesc(model.getErrorCode());
                        ToastUtil.showShort(des);
                    }
                }
            }

            // Failures are ignored: no toast is shown and the views stay as inflated.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    private void setData() {
        typeId = value.getTypeId();
        stateId = value.getStateId();
        id = value.getId();
        // Stored state "1" shows the unmark label and "2" the mark label; any other value keeps
        // the button's layout text.
        if (RENT_MARKED.equals(stateId)) {
            btnMarked.setText(R.string.btn_un_marked_publish);
        } else if (WANT_MARKED.equals(stateId)) {
            btnMarked.setText(R.string.btn_marked_publish);
        }
        tvUserFav.setText(value.getFavoriteNum());
        // property |房租
        tvUserRent.setText(value.getMoney());
        // address 房源地址
        tvUserPos.setText(value.getAddress());
        // reply message 回复留言
        tvUserMsg.setText(value.getReplyNum());
        // description
        tvUserDes.setText(value.getContent());
        // publishTime arrives as a string of a long number; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        tvTimeReply.setText(DateUtil.getTime(Long.parseLong(value.getPublishTime())));

        // hziu user 合租者信息
        HzUserModel user = value.getUser();
        // Sex id "1" shows 男 and "2" shows 女; any other id leaves the text view unchanged.
        if ("1".equals(user.getSexId())) {
            tvUserSex.setText("男");
        } else if ("2".equals(user.getSexId())) {
            tvUserSex.setText("女");
        }
        tvUserName.setText(user.getNickname());
        tvUserAge.setText(user.getAge());
        ImageUtil.displayImage2Circle(ivUserPic, user.getAvatar());
        // reply info 我的回复留言
        tvMyReply.setText(user.getWordsRoomie());

        // viewpager获取后台的图片地址集合
        List<String> listOne = value.getPic().get(1);
        List<String> listTwo = value.getPic().get(2);
        // Picture lists under keys 1 and 2 are joined in that order; with 3 and 2 URLs the array
        // has 5, and listTwo is appended into listOne itself. With neither list present the array
        // is empty, so no pages or dots are made.
        if (listOne != null && listTwo != null) {
            listOne.addAll(listTwo);
            imaUrl = new String[listOne.size()];
            listOne.toArray(imaUrl);
        } else if (listTwo == null && listOne != null) {
            imaUrl = new String[listOne.size()];
            listOne.toArray(imaUrl);
        } else if (listOne == null && listTwo != null) {
            imaUrl = new String[listTwo.size()];
            listTwo.toArray(imaUrl);
        } else {
            imaUrl = new String[0];
        }
        //遍历图片imaUrl
        indicator_imgs = new ImageView[imaUrl.length];
        // Each page view is inflated with no parent; the adapter receives the pages and the URL
        // array together.
        viewList = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        for (int i = 0; i < imaUrl.length; i++) {
            //创建viewpage对应的item
            item = inflater.inflate(R.layout.layout_vp_item_detail, null);
            viewList.add(item);
        }
        //引入自己的viewpagerAdapter
        DetailViewpagerAdapter dvAdapter = new DetailViewpagerAdapter(viewList, imaUrl);
        viewpager.setAdapter(dvAdapter);
        // Without this listener the highlighted dot would stay on the first image while the user
        // swipes.
        viewpager.setOnPageChangeListener(new MyViewPagerListener());
        //初始化指示器
        initIndicator();

        // title 服务标签
        Map<String, String> map = user.getTags().get("1");
        // Only the map's keys are used: each is parsed as an integer id (non-numeric keys throw
        // NumberFormatException) and looked up in the local userInfoDao, and the result is
        // appended to tag.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                tagModel = DatabaseHelper.getInstance().userInfoDao.findById(Integer.valueOf(entry.getKey()));
                tag.add(tagModel);
            }
        }
        tagView.setTags(tag);
    }

    /**
     * 初始化指示器
     */
    private void initIndicator() {
        // The indicator container is cast to ViewGroup so the dots can be appended to it.
        View v = findViewById(R.id.indicator);
        for (int i = 0; i < imaUrl.length; i++) {
            imgView = new ImageView(this);
            // Each dot is 13×13 pixels with 7 pixels of space left and right and 10 above and
            // below; only dot 0 starts selected, matching the pager's first page.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(13, 13);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;
            if (i == 0) {
                indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_selected);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_normal);
            }
            ((ViewGroup) v).addView(indicator_imgs[i]);
        }
    }

    @Event(R.id.btn_marked)
    private void btnClick(View v) {
        // typeId "1" picks the rent endpoint and "2" the want endpoint; any other value leaves url
        // as it was, null before the first match.
        if (RENT_MARKED.equals(typeId)) {
            url = AppUrl.APP_RENT_PUBLISH_URL;
        } else if (WANT_MARKED.equals(typeId)) {
            url = AppUrl.APP_WANT_PUBLISH_URL;
        }
        RequestParams params = RequestUtil.getRequestParams(url);
        params.addBodyParameter("id", id);
        // The state sent is the one before the toggle; the server's reply decides whether the
        // local state flips.
        params.addBodyParameter("stateId", stateId);
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                PublishMarkedModel model = GsonUtil.parsePublishMarked(result);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        boolean isSuccess = model.isValue();
                        // A successful reply with value false changes nothing on screen. For true,
                        // state "1" becomes "2" with the mark label, yellow background and black
                        // text; any other state becomes "1" with the unmark label and gray
                        // background.
                        if (isSuccess) {
                            if (RENT_MARKED.equals(stateId)) {
                                btnMarked.setText(R.string.btn_marked_publish);
                                btnMarked.setBackgroundResource(R.color.color_yellow);
                                btnMarked.setTextColor(getResources().getColor(R.color.color_black));
                                stateId = WANT_MARKED;
                            } else {
                                btnMarked.setText(R.string.btn_un_marked_publish);
                                btnMarked.setBackgroundResource(R.color.color_gray_h);
                                btnMarked.setTextColor(getResources().getColor(R.color.color_group_session_name_bg));
                                stateId = RENT_MARKED;
                            }
                        }
                    } else {
                        String des = ErrorCodeHelper.getGlobalErrorDesc(model.getErrorCode());
                        ToastUtil.showShort(des);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * 设置一个ViewPager的侦听事件，当左右滑动ViewPager时引导页图片状态也随着改变
     */
    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Scroll state and offsets are not used; only a settled page selection moves the dot.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // With 4 images, selecting position 2 first resets dots 0 to 3 to normal, then marks
            // dot 2 selected, so exactly one dot is highlighted.
            for (int i = 0; i < indicator_imgs.length; i++) {
                indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_normal);
            }
            indicator_imgs[position].setBackgroundResource(R.drawable.vp_point_selected);
        }
    }
}
