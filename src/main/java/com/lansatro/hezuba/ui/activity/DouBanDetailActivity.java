/*
 * Shows one roommate listing, picked by the "id" extra, with its photos and replies, and lets a
 * logged-in user reply to it or message its poster. init starts two independent requests. The
 * detail request fills the header views and stores the listing in value, then builds the photo
 * ViewPager and its indicator dots. The reply-list request fills the local-reply list and the
 * douban-reply list. The douban list shows one reply until the "more" button expands it. userId is
 * re-read in onResume, and the reply, message and list-item clicks send users without it to
 * LoginActivity.
 */
package com.lansatro.hezuba.ui.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DbMsgAdapter;
import com.lansatro.hezuba.adapter.DetailViewpagerAdapter;
import com.lansatro.hezuba.adapter.LvMsgAdapter;
import com.lansatro.hezuba.constants.AppUrl;
import com.lansatro.hezuba.constants.ErrorCodeHelper;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.CommonJsonModel;
import com.lansatro.hezuba.model.DbMsgModel;
import com.lansatro.hezuba.model.HezuMsgModel;
import com.lansatro.hezuba.model.HzUserModel;
import com.lansatro.hezuba.model.LvMsgModel;
import com.lansatro.hezuba.model.RmDetailInfoModel;
import com.lansatro.hezuba.model.RoomDetailModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.net.HttpHelper;
import com.lansatro.hezuba.net.callback.SimpleHttpRequestCallBack;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.GsonUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.ListViewUtils;
import com.lansatro.hezuba.utils.Logger;
import com.lansatro.hezuba.utils.RequestUtil;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.utils.ToastUtil;
import com.lansatro.hezuba.view.NestedListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_roommate_detail)
public class DouBanDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = DouBanDetailActivity.class.getSimpleName();

	@ViewInject(R.id.iv_banner)
	private ViewPager viewpager;
	private String userId;
	
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_user_name)
	private TextView tvUserName;
	@ViewInject(R.id.tv_user_des)
	private TextView tvUserDes;
	@ViewInject(R.id.tv_user_reply)
	private TextView tvUserRep;
	@ViewInject(R.id.tv_time_reply)
	private TextView tvTimeRep;

	@ViewInject(R.id.iv_user_pic)
	private ImageView ivUserPic;
	@ViewInject(R.id.btn_db_more)
	private Button btnMore;

	@ViewInject(R.id.hezu_lv_msg_db)
	private NestedListView lvMsgDb;
	@ViewInject(R.id.hezu_lv_com_db)
	private NestedListView lvCommentDb;

	@ViewInject(R.id.layout_my_btn)
	private View myBtns;
	@ViewInject(R.id.layout_my_edit)
	private View myEdit;
	/**
	 * Not injected: findViews looks these up inside the edit bar, so they stay null until init has
	 * called findViews.
	 */
	private EditText msgReplay;
	private TextView send;
	private LvMsgAdapter lmAdapter;
	private DbMsgAdapter dbAdapter;

	/**
	 * Local replies. The list reference is swapped when the reply list loads, and doReply prepends
	 * to whichever list is current.
	 */
	private List<LvMsgModel> lmInfo = new ArrayList<LvMsgModel>();
	/**
	 * Backs the collapsed douban view: holds only the first entry of dbInfo, or nothing if dbInfo
	 * is empty.
	 */
	private List<DbMsgModel> dbOneInfo = new ArrayList<DbMsgModel>();
	/**
	 * Full douban reply list, replaced by the reply-list response and handed to dbAdapter when the
	 * list is expanded.
	 */
	private List<DbMsgModel> dbInfo = new ArrayList<DbMsgModel>();

	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;

	@ViewInject(R.id.ll_iv_photo)
	private RelativeLayout rlViewpager;
	/**
	 * One dot per banner image, the same length as imaUrl, so a page position indexes it directly.
	 */
	private ImageView[] indicator_imgs;
	private ArrayList<View> viewList;
	private View item;
	private ImageView imgView;
	private String id;
	private Bundle bd;

	private String[] imaUrl;
	private LayoutInflater inflater;
	private RelativeLayout rlMsg, rlRep;

	/**
	 * Keeps the dots in step with the pager: every dot is reset to normal, then the selected
	 * page's dot is marked. With 4 pages and page 2 selected, dots 0, 1 and 3 end normal and dot 2
	 * selected.
	 */
	private class MyViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < indicator_imgs.length; i++) {

				indicator_imgs[i].setBackgroundResource(R.drawable.vp_point_normal);
			}
			indicator_imgs[arg0].setBackgroundResource(R.drawable.vp_point_selected);
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.hezu_title_findroommate);
		lmAdapter = new LvMsgAdapter(this, lmInfo);
		lvMsgDb.setAdapter(lmAdapter);
		lvMsgDb.setOnItemClickListener(this);
		dbAdapter = new DbMsgAdapter(this, dbInfo);
		lvCommentDb.setAdapter(dbAdapter);
		bd = getIntent().getExtras();
		// The listing id, sent as "id" to the detail request and as typeValueId to the reply-list
		// and reply requests.
		id = bd.getString("id");
		// Read again in onResume, so a login made on another screen is seen on return.
		userId=UserPrefs.getUserId();
		// Must run before the click listeners below are set, because rlMsg and rlRep are null
		// until it assigns them.
		findViews();
		requestMsg();
		btnMore.setOnClickListener(this);
		rlMsg.setOnClickListener(this);
		rlRep.setOnClickListener(this);
		// 使scrollivew定位在listview上面
		lvMsgDb.setFocusable(false);
		lvMsgDb.post(new Runnable() {
			@Override
			public void run() {
				scrollview.scrollTo(0, 0);
			}
		});

		// On error code 0 the listing is stored in value and shown. Any other code shows its
		// message. A null parse or onError changes nothing, so value stays null.
		RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_ROOMMATE_DETAIL_URL);
		params.addBodyParameter("id", id);
		HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.w(TAG, "hahhaah" + result);
				RoomDetailModel model = GsonUtil.parseRmDetailInfo(result);
				if (null != model) {
					if (model.getErrorCode() == 0) {
						value = model.getValue();
						tvTitle.setText(value.getDoubanTitle());
						tvUserRep.setText(value.getReplyNum());
						// publishTime arrives as text and must hold a whole number for parseLong.
						tvTimeRep.setText(DateUtil.getTime(Long.parseLong(value.getPublishTime())));
						tvUserDes.setText(value.getDoubanContent());
						HzUserModel user = value.getUser();
						tvUserName.setText(user.getNickname());
						ImageUtil.displayImage2Circle(ivUserPic, user.getAvatar());
						// Runs only after value is set, since setBanner reads value.getPic().
						setBanner();
					} else {
						String codeDes = ErrorCodeHelper.getFindhouseDetailErrorCodeDesc(model.getErrorCode());
						ToastUtil.showShort(codeDes);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}
		});
	}

	private void findViews() {
		rlMsg = (RelativeLayout) myBtns.findViewById(R.id.rl_msg);
		rlRep = (RelativeLayout) myBtns.findViewById(R.id.rl_reply);
		msgReplay = (EditText) myEdit.findViewById(R.id.msg_replay);
		send = (TextView) myEdit.findViewById(R.id.send);

	}

	private void setBanner() {
		// The pictures stored under 1 and 2 are joined in that order. addAll appends into listOne
		// itself. With 3 and 2 URLs, imaUrl gets 5 entries: listOne's three, then listTwo's two.
		// If both are null, there are no pages and no dots.
		List<String> listOne = (List) value.getPic().get(1);
		List<String> listTwo = (List) value.getPic().get(2);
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
		indicator_imgs = new ImageView[imaUrl.length];
		viewList = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		for (int i = 0; i < imaUrl.length; i++) {
			// One page view per URL, inflated without a parent. The adapter receives the views and
			// URLs in matching order.
			item = inflater.inflate(R.layout.layout_vp_item_detail, null);
			viewList.add(item);
		}
		DetailViewpagerAdapter dvAdapter = new DetailViewpagerAdapter(viewList,
				imaUrl);
		viewpager.setAdapter(dvAdapter);
		viewpager.setOnPageChangeListener(new MyViewPagerListener());
		initIndicator();
	}

	// 初始化indicator的小圆点的图片
	private void initIndicator() {
		// Dots are added to the indicator container as 13×13 ImageViews with 7 left and right and
		// 10 top and bottom margins. Dot 0 starts selected to match the pager's first page.
		View v = findViewById(R.id.indicator);
		for (int i = 0; i < imaUrl.length; i++) {
			imgView = new ImageView(this);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					13, 13);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			if (i == 0) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.vp_point_selected);
			} else {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.vp_point_normal);
			}
			((ViewGroup) v).addView(indicator_imgs[i]);
		}
	}

	/**
	 * Asks for page 1 with 10 replies per page, typeId 2, for this listing. On success the adapter
	 * is given the new local list, so doReply's later insertions reach what is displayed.
	 */
	private void requestMsg() {
		RequestParams params = RequestUtil
				.getRequestParams(AppUrl.APP_REPLYLIST_URL);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("typeId", "2");
		params.addBodyParameter("typeValueId", id);
		HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				HezuMsgModel model = GsonUtil.parseHezuMsgInfo(result);
				if (null != model) {
					if (model.getErrorCode() == 0) {
						lmInfo = model.getValue().getLocal();
						lmAdapter.setList(lmInfo);
						lmAdapter.notifyDataSetChanged();
						dbInfo = model.getValue().getDouban();
						setOneData();

					} else {
						String des = ErrorCodeHelper
								.getdetailReplyListErrorCodeDesc(model
										.getErrorCode());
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
	 * The first douban reply, set by setOneData.
	 */
	private DbMsgModel oneModel;     

	/**
	 * Appends without clearing, so the collapse path in onClick clears dbOneInfo before calling
	 * it.
	 */
	private void setOneData() {
		// nothing to show when there are no douban replies
		if (dbInfo == null || dbInfo.isEmpty()) {
			return;
		}
		oneModel = dbInfo.get(0);
		dbOneInfo.add(oneModel);
		dbAdapter.setList(dbOneInfo);
		dbAdapter.notifyDataSetChanged();
	}

	/**
	 * Flag for the "more" toggle. true means only one douban reply is shown.
	 */
	private boolean isClosed = true;
	/** Flag for showDia. true means the button bar is visible. */
	private boolean isEditClosed = true;
	private String text;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the douban list. Collapsed, it switches to the full dbInfo. Expanded, it
		// rebuilds the one-item list. With no douban replies it only shows a toast and isClosed is
		// left unchanged.
		case R.id.btn_db_more:
			if (dbInfo != null && dbInfo.size() > 0) {
				if (isClosed) {
					dbAdapter.setList(dbInfo);
					dbAdapter.notifyDataSetChanged();
					isClosed = false;
				} else {
					dbOneInfo.clear();
					setOneData();
					isClosed = true;
				}
			} else {
				ToastUtil.showLong(R.string.detail_no_show);
			}
			break;
		// Opens or closes the reply bar for a logged-in user; otherwise opens login.
		case R.id.rl_reply:
			if (!TextUtils.isEmpty(userId)) {
				showDia();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.rl_msg:
			// Needs a login and a loaded listing with a user; the poster's id goes to the
			// conversation screen as the "userid" extra.
			if (!TextUtils.isEmpty(userId) && (null != value) && (null != value.getUser())) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!TextUtils.isEmpty(userId)) {
			showDia();
		}else{
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * Switches between the button bar and the edit bar and flips isEditClosed. Each time the bar
	 * opens, a new send listener replaces the old one. Blank text sends nothing.
	 */
	private void showDia() {
		if (isEditClosed) {
			myBtns.setVisibility(View.GONE);
			myEdit.setVisibility(View.VISIBLE);
			msgReplay.setFocusable(true);
			msgReplay.requestFocus();
			// 打开软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state, so here it opens the keyboard
			// after the edit field gets focus.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					text = msgReplay.getText().toString();
					if (!TextUtils.isEmpty(text)) {
						requestReply();
					}
				}
			});
			isEditClosed = false;
		} else {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(msgReplay.getWindowToken(), 0);
			myEdit.setVisibility(View.GONE);
			myBtns.setVisibility(View.VISIBLE);
			isEditClosed = true;
		}
	}

	/**
	 * Posts the typed text with typeId 1 for this listing. Only error code 0 leads to doReply; a
	 * null parse or other code shows the failure toast, and onError does nothing.
	 */
	private void requestReply() {
		RequestParams params = RequestUtil.getRequestParams(AppUrl.APP_REPLY_URL);
		params.addBodyParameter("typeId", "1");
		params.addBodyParameter("typeValueId",id);
		params.addBodyParameter("content",text);
		HttpHelper.post(params, new SimpleHttpRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				// The reply is shown only when the server took it.
				CommonJsonModel model = GsonUtil.parseCommonJsonModel(result);
				if (model != null && model.getErrorCode() == 0) {
					doReply();
				} else {
					ToastUtil.showShort("回复失败, 请稍后重试");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
		});
	}
	
	
	/**
	 * Builds the new reply from the local user row matching the id in UserPrefs. The time shown is
	 * that row's regTime. The reply goes in at the top, the input is emptied, and the edit bar
	 * stays open.
	 */
	private void doReply() {
		LvMsgModel lmm=new LvMsgModel();
		UserInfoModel userModel = DatabaseHelper.getInstance().rawSqlDao.queryById(Integer.valueOf(UserPrefs.getUserInfo().getId()));
		lmm.setAvatar(userModel.getAvatar());
		lmm.setContent(text);
		lmm.setNickname(userModel.getNickname());
		lmm.setReplyTime(userModel.getRegTime());
		lmm.setUserId(userModel.getId());
		lmInfo.add(0 ,lmm);
		lmAdapter.notifyDataSetChanged();
		// The list sits inside a ScrollView, so its height is measured again from its children
		// after the new row is added.
		ListViewUtils.setListViewHeightByChildren(lvMsgDb);
		msgReplay.setText("");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Picks up a login made on the login screen opened from here.
		userId = UserPrefs.getUserId();
		// Pairs with onPageEnd under the same page name, so time on this screen is counted between
		// resume and pause.
		MobclickAgent.onPageStart("detailpage002");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("detailpage002");
	}
	
	/**
	 * Null until the detail request succeeds; the rl_msg click checks for this.
	 */
	private RmDetailInfoModel value;
}
