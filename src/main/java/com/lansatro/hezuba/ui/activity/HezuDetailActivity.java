/*
 * Shows one shared-housing post: init reads the post id and type from the launching intent and
 * sends two requests, one for the post's replies and one for its details. When the details arrive,
 * setData fills the profile, tag and image-pager views, and initIndicator adds one dot per image.
 * Replying goes through showDia, which swaps the button bar for an edit bar based on the isClosed
 * flag. Tapping send calls requestReply, and on success doReply puts a locally built reply at the
 * top of the shared lmInfo list. userId decides whether reply and message actions run or open
 * LoginActivity instead.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DetailViewpagerAdapter;
import com.lansatro.hezuba.adapter.LvMsgAdapter;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.CommonJsonModel;
import com.lansatro.hezuba.model.HezuDetailModel;
import com.lansatro.hezuba.model.HezuMsgModel;
import com.lansatro.hezuba.model.HzDetailInfoModel;
import com.lansatro.hezuba.model.HzUserModel;
import com.lansatro.hezuba.model.LvMsgModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.ListViewUtils;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.NestedListView;
import com.lansatro.hezuba.view.TagCloudView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 找合租详细信息
 */
@ContentView(R.layout.activity_hezu_detail)
@SuppressWarnings("deprecation")
public class HezuDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = HezuDetailActivity.class.getSimpleName();
    
    @ViewInject(R.id.layout_about_me)
    private LinearLayout aboutMe;
    
    @ViewInject(R.id.cv_iv_fav) // 喜爱
    private ImageView ivFav;
    
    @ViewInject(R.id.cv_iv_pos) // 位置
    private ImageView ivPos;
    
    @ViewInject(R.id.iv_user_pic) // 头像
    private ImageView ivUserPic;
    
    @ViewInject(R.id.ll_user_rent) // 租金
    private LinearLayout llRent;
    
    @ViewInject(R.id.ll_send)
    private LinearLayout llSend;
    
    @ViewInject(R.id.hezu_lv_msg) // 回复 ListView
    private NestedListView lvMsg;                                                                     
    
    @ViewInject(R.id.layout_my_btn) // 点击回复之后, 隐藏该view
    private View myBtns;
    
    /**
     * Holds the msg_replay EditText and the send button, which findViews looks up. It is visible
     * only while isClosed is false.
     */
    @ViewInject(R.id.layout_my_edit)
    private View myEdit;
    
    @ViewInject(R.id.scrollview) // 点击跳转时滚动到顶部
    private ScrollView scrollview;
    
    @ViewInject(R.id.tag_cloud_view)
    private TagCloudView tagView;
    
    @ViewInject(R.id.tv_my_reply)
    private TextView tvMyReply;
    
    @ViewInject(R.id.tv_time_reply) // 发布时间
    private TextView tvTimeReply;
    
    @ViewInject(R.id.tv_user_age)
    private TextView tvUserAge;
    
    @ViewInject(R.id.tv_user_des)
    private TextView tvUserDes;
    
    @ViewInject(R.id.tv_user_fav)
    private TextView tvUserFav;
    
    @ViewInject(R.id.tv_user_msg) // 回复个数
    private TextView tvUserMsg;
    
    @ViewInject(R.id.tv_user_name)
    private TextView tvUserName;
    
    @ViewInject(R.id.tv_user_postion) // 位置
    private TextView tvUserPos;
    
    @ViewInject(R.id.tv_user_rent) // 租金
    private TextView tvUserRent;
    
    @ViewInject(R.id.tv_user_sex)
    private TextView tvUserSex;
    
    @ViewInject(R.id.iv_banner)
    private ViewPager viewpager;
    
    @ViewInject(R.id.layout_wordsroomie)
    private LinearLayout wordsRoomie;
    
    /**
     * Post id from the intent extras. It is sent as "id" in the detail request and as
     * "typeValueId" in the reply-list and reply requests.
     */
    private String id;
    
    /**
     * When absent, the requests send "1", but setData matches neither branch, so the rent,
     * position and favorite views keep their layout defaults.
     */
    private String typeid; // 类型id, 找合租1, 合租啦2
    
    /**
     * An empty or null value means no login; onItemClick and onClick then open LoginActivity
     * instead of acting.
     */
    private String userId;
    
    /**
     * Reply text captured when send is tapped; requestReply posts it and doReply shows it in the
     * local list item.
     */
    private String text;
    
    private RelativeLayout rlMsg;
    
    private RelativeLayout rlRep;
    
    private TextView send;
    
    private EditText msgReplay;
    
    private ArrayList<View> viewList;
    
    private LvMsgAdapter adapter;
    
    /**
     * Null until the detail request succeeds; the rl_msg click handler checks this before reading
     * the author id.
     */
    private HzDetailInfoModel value; // 找合租详情数据实体类
    
    /**
     * Replaced by the server list when requestMsg succeeds and passed to the adapter with setList;
     * doReply inserts into whichever list is current.
     */
    private List<LvMsgModel> lmInfo = new ArrayList<>(); // 回复数据实体类
    
    private List<TagValueModel> tag = new ArrayList<>(); // 标签数据实体类
    
    private Bundle bd; // intent传递的数据
    
    /**
     * Sized to imaUrl.length in setData and filled by initIndicator; onPageSelected indexes it by
     * page position.
     */
    private ImageView[] indicator_imgs; // 指示器的ImageView 数组
    
    private ImageView imgView; // 控件滑动到每页的图片指示标识
    
    private View item;
    
    private LayoutInflater inflater; // 填充layoutinflater对象.
    
    private String[] imaUrl; // viewpage 图片的地址集合
    
    private TagValueModel tagModel; // 标签实体类
    
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.hezu_title_findhouse);
        adapter = new LvMsgAdapter(this, lmInfo);
        lvMsg.setAdapter(adapter);
        lvMsg.setOnItemClickListener(this);
        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // next line throws.
        bd = this.getIntent().getExtras();
        id = bd.getString("id");
        typeid = bd.getString("typeId");
        // Posting defers the scroll until after the pending layout pass, so the page opens at the
        // top rather than wherever the nested list left the ScrollView.
        lvMsg.setFocusable(false);
        lvMsg.post(new Runnable() {
            
            @Override
            public void run() {
                // 跳转回顶部
                scrollview.scrollTo(0, 0);
            }
        });
        // Must run before the two setOnClickListener calls below, since rlMsg and rlRep are null
        // until findViews assigns them.
        findViews();
        rlMsg.setOnClickListener(this);
        rlRep.setOnClickListener(this);
        // Read here and again in onResume, so a login in LoginActivity is seen on return.
        userId = UserPrefs.getUserId();
        // The reply-list request and the detail request run independently, and either callback may
        // arrive first.
        requestMsg();
        final RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_FIND_DETAIL_URL);
        params.addBodyParameter("id", id);
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            
            @Override
            public void onSuccess(String result) {
                HezuDetailModel model = GsonUtil.parseHezuDetailInfo(result);
                // A null parse result ends here without a toast; a non-zero errorCode shows the
                // mapped message, and the header views stay unfilled.
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        value = model.getValue();
                        setData();
                    } else {
                        String des = ErrorCodeHelper.getFindhouseDetailErrorCodeDesc(model.getErrorCode());
                        ToastUtil.showShort(des);
                    }
                }
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showShort("网络异常, 请稍后重试");
            }
        });
    }
    
    /** 获取帖子回复 */
    private void requestMsg() {
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_REPLYLIST_URL);
        // Only the first page of 10 replies is requested; no other page is ever loaded.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("typeId", TextUtils.isEmpty(typeid) ? "1" : typeid);// 找合租1, 合租啦2, 默认1
        params.addBodyParameter("typeValueId", id);// 找合租/合租啦id
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                HezuMsgModel model = GsonUtil.parseHezuMsgInfo(result);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        lmInfo = model.getValue().getLocal();
                        adapter.setList(lmInfo);
                        adapter.notifyDataSetChanged();
                    } else {
                        String des = ErrorCodeHelper.getdetailReplyListErrorCodeDesc(model.getErrorCode());
                        ToastUtil.showShort(des);
                    }
                }
            }
            
            // Failures are ignored, so the reply list simply stays empty.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                
            }
        });
    }
    
    /**
     * Fills the views from value; called only after a successful detail response. publishTime must
     * parse as a long, or this throws NumberFormatException.
     */
    private void setData() {
        if ("1".equals(typeid)) {
            tvUserFav.setText(value.getFavoriteNum());
            tvUserRent.setText(value.getMoney());
            tvUserPos.setText(value.getAddress());
        } else if ("2".equals(typeid)) {
            ivPos.setVisibility(View.GONE);
            ivFav.setVisibility(View.GONE);
            llRent.setVisibility(View.GONE);
            tvUserPos.setVisibility(View.GONE);
            tvUserFav.setVisibility(View.GONE);
        }
        tvUserMsg.setText(value.getReplyNum());
        tvUserDes.setText(value.getContent());
        tvTimeReply.setText(DateUtil.getTime(Long.parseLong(value.getPublishTime())));
        HzUserModel user = value.getUser();
        // Sex id "1" shows 男 and "2" shows 女; any other id leaves the TextView's layout text in
        // place.
        if ("1".equals(user.getSexId())) {
            tvUserSex.setText("男");
        } else if ("2".equals(user.getSexId())) {
            tvUserSex.setText("女");
        }
        tvUserName.setText(user.getNickname());
        tvUserAge.setText(user.getAge());
        ImageUtil.displayImage2Circle(ivUserPic, user.getAvatar());
        // A null roommate message hides both its text and its container.
        if (user.getWordsRoomie() != null) {
            tvMyReply.setText(user.getWordsRoomie());
        } else {
            tvMyReply.setVisibility(View.GONE);
            wordsRoomie.setVisibility(View.GONE);
        }
        // 获取数据库标签
        Map<String, String> map = (Map) user.getTags().get("1");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            tagModel = DatabaseHelper.getInstance().userInfoDao.findById(Integer.valueOf(entry.getKey()));
            tag.add(tagModel);
        }
        tagView.setTags(tag);
        // Picture lists are looked up by integer keys 1 and 2. For example, 2 URLs under key 1 and
        // 3 under key 2 give five pages, with the first group's URLs first. addAll appends into
        // the model's own first list.
        List<String> listOne = (List) value.getPic().get(1);
        List<String> listTwo = (List) value.getPic().get(2);
        // 如果有两个模块的图片放在一起, 如果只有一个, 直接使用它自己的数据
        if ((listOne != null) && (listTwo != null)) {
            listOne.addAll(listTwo);
            imaUrl = new String[listOne.size()];
            listOne.toArray(imaUrl);
        } else if ((listTwo == null) && (listOne != null)) {
            imaUrl = new String[listOne.size()];
            listOne.toArray(imaUrl);
        } else if ((listOne == null) && (listTwo != null)) {
            imaUrl = new String[listTwo.size()];
            listTwo.toArray(imaUrl);
        } else {
            // 没有图片
            imaUrl = new String[0];
        }
        // The dot array matches the page count, and with no pictures both are zero-length.
        indicator_imgs = new ImageView[imaUrl.length];
        // 加载viewpager数据源
        viewList = new ArrayList<View>();
        // 填充layoutinflater对象.
        inflater = LayoutInflater.from(HezuDetailActivity.this);
        // One inflated page view per URL; DetailViewpagerAdapter pairs each view with the URL at
        // the same index.
        for (int i = 0; i < imaUrl.length; i++) {
            item = inflater.inflate(R.layout.layout_vp_item_detail, null);
            viewList.add(item);
        }
        DetailViewpagerAdapter dvAdapter = new DetailViewpagerAdapter(viewList, imaUrl);
        viewpager.setAdapter(dvAdapter);
        // 设置viewpage滑动事件
        viewpager.setOnPageChangeListener(new MyViewPagerListener());
        // Must follow the indicator_imgs allocation above, since initIndicator writes into that
        // array.
        initIndicator();
    }
    
    /**
     * 
     * 添加指示器
     * 
     */
    private void initIndicator() {
        // The indicator container is cast to ViewGroup and dots are appended to it without
        // removing earlier ones. Each dot is 13×13 pixels with 7-pixel side margins, so each takes
        // 27 pixels of width.
        View v = findViewById(R.id.indicator);
        LinearLayout.LayoutParams params_linear = null;
        for (int i = 0; i < imaUrl.length; i++) {
            imgView = new ImageView(HezuDetailActivity.this);
            params_linear = new LinearLayout.LayoutParams(13, 13);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            // 添加imageview数组
            indicator_imgs[i] = imgView;
            // 初始化指示器第1个点为选中状态
            if (i == 0) {
                indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_selected);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_normal);
            }
            ((ViewGroup) v).addView(indicator_imgs[i]);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!TextUtils.isEmpty(userId)) {
            showDia();
        } else {
            openActivity(LoginActivity.class);
        }
    }
    
    /**
     * True while the button bar is shown and the edit bar is hidden; showDia flips it on each
     * call.
     */
    boolean isClosed = true;
    
    /**
     * Toggles between the button bar and the reply editor. Opening focuses the EditText, toggles
     * the soft keyboard on, and sets a new send listener that replaces the previous one. Empty
     * text is ignored on send. Closing hides the keyboard using the EditText's window token.
     */
    public void showDia() {
        if (isClosed) {
            myBtns.setVisibility(View.GONE);
            myEdit.setVisibility(View.VISIBLE);
            msgReplay.setFocusable(true);
            msgReplay.requestFocus();
            InputMethodManager iMManager = (InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            iMManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text = msgReplay.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        requestReply();
                    }
                }
            });
            isClosed = false;
        } else {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(msgReplay.getWindowToken(), 0);
            myEdit.setVisibility(View.GONE);
            myBtns.setVisibility(View.VISIBLE);
            isClosed = true;
        }
    }
    
    /**
     * Looks up the child views inside the two injected bars; myBtns and myEdit must already be
     * injected.
     */
    private void findViews() {
        rlMsg = (RelativeLayout) myBtns.findViewById(R.id.rl_msg);
        rlRep = (RelativeLayout) myBtns.findViewById(R.id.rl_reply);
        msgReplay = (EditText) myEdit.findViewById(R.id.msg_replay);
        send = (TextView) myEdit.findViewById(R.id.send);
    }
    
    /**
     * Posts the captured text with the same typeId default as the list request. Only a parsed
     * response with errorCode 0 calls doReply; a null parse, a non-zero code or a network error
     * shows the same failure toast.
     */
    private void requestReply() {
        RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_REPLY_URL);
        params.addBodyParameter("typeId", TextUtils.isEmpty(typeid) ? "1" : typeid);// 找合租1, 合租啦2, 默认1
        params.addBodyParameter("typeValueId", id);// 找合租/合租啦id
        params.addBodyParameter("content", text);
        HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
            
            @Override
            public void onSuccess(String result) {
                CommonJsonModel model = GsonUtil.parseCommonJsonModel(result);
                if (model != null && model.getErrorCode() == 0) {
                    doReply();
                } else {
                    ToastUtil.showShort("回复失败, 请稍后重试");
                }
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showShort("回复失败, 请稍后重试");
            }
        });
    }
    
    /**
     * Builds a reply row from the current user's database record, found by the id in UserPrefs. It
     * inserts the row at index 0 so the newest reply is shown first. The list's height is then
     * recomputed because it sits inside a ScrollView, and the input is cleared while the editor
     * stays open.
     */
    private void doReply() {
        // 构建islist 的数据 和网络 返回的数据一样
        LvMsgModel lmm = new LvMsgModel();
        UserInfoModel userModel = DatabaseHelper.getInstance().rawSqlDao.queryById(Integer.valueOf(UserPrefs
                .getUserInfo().getId()));
        lmm.setAvatar(userModel.getAvatar());
        lmm.setContent(text);
        lmm.setNickname(userModel.getNickname());
        lmm.setReplyTime(userModel.getRegTime());
        lmm.setUserId(userModel.getId());
        lmInfo.add(0, lmm);
        adapter.notifyDataSetChanged();
        ListViewUtils.setListViewHeightByChildren(lvMsg);
        msgReplay.setText("");
    }
    
    @Override
    public void onClick(View v) {
        // The rl_reply case behaves like a list-row click. The rl_msg case opens
        // SingleConversationActivity with the post author's id under "userid", and does nothing
        // until the details have loaded.
        switch (v.getId()) {
            case R.id.rl_reply:
                if (!TextUtils.isEmpty(userId)) {
                    showDia();
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_msg:
                if (!TextUtils.isEmpty(userId)) {
                    if (value == null) {
                        break;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", value.getUser().getId());
                    intent.putExtras(bundle);
                    intent.setClass(context, SingleConversationActivity.class);
                    startActivity(intent);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Keeps the indicator dots in step with the pager; a page position always indexes a dot
     * because both counts come from imaUrl.length.
     */
    private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        /**
         * Resets every dot to normal and then marks the selected one; with 3 pages, selecting page
         * 2 leaves only indicator_imgs[2] selected.
         */
        @Override
        public void onPageSelected(int position) {
            // 循环重置状态
            for (int i = 0; i < indicator_imgs.length; i++) {
                indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_normal);
            }
            // 点亮当前页的状态
            indicator_imgs[position].setBackgroundResource(R.drawable.vp_point_selected);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        userId = UserPrefs.getUserId();
        // Page tracking under "detailpage002" starts here and is ended by onPause with the same
        // name, so the two calls stay paired.
        MobclickAgent.onPageStart("detailpage002");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("detailpage002");
        MobclickAgent.onPause(this);
    }
}
