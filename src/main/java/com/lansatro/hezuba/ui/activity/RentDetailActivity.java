/*
 * Shows one listing (typeId 1, 2 or 4, or a listing with the douban flag) with its paged comments.
 * It lets a visitor reply to the poster, message them or call them, and lets the poster switch the
 * listing between rented and not rented. initData reads the intent and calls loadDetail. When that
 * request succeeds, bindDetail rebuilds detailItems, fills the image pager and calls loadComments,
 * which appends comment rows page by page. The page counter, detailItems and localComments are
 * shared by refresh, load-more and reply posting, so onRefresh resets page to 1 before reloading.
 * A global layout listener measures the keyboard and, together with the commentInitialized toggle,
 * swaps the bottom bar for the comment input.
 */
package com.lansatro.hezuba.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.DetailsImageAdapter2;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.adapter.RentDetailsAdapter;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConfig;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.model.HezuCommentModel;
import com.lansatro.hezuba.model.LocalCommentModel;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.PublishedValueModel;
import com.lansatro.hezuba.model.RentDetailsModel;
import com.lansatro.hezuba.model.RentDetailsValueModel;
import com.lansatro.hezuba.model.ShareModel;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.AnimUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.IntentUtils;
import com.lansatro.hezuba.utils.KeyboardUtils;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StringUtil;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.AppBarStateChangeListener;
import com.lansatro.hezuba.view.ShareDialog;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_rent_detail_new)
public class RentDetailActivity
        extends BaseActivity
        implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener,
        OnLoadMoreListener
{
    private static final String TAG = RentDetailActivity.class.getSimpleName();
    @ViewInject(R.id.iv_shiyou_authen)
    private ImageView authenImage;

    /**
     * Poster of the listing. It starts as the intent's "user" extra and is replaced by the user
     * inside the loaded detail. It drives isOwnDetail, the toolbar title, the collapsed title and
     * the private message target.
     */
    private UserInfoModel detailUser;
    /**
     * Listing id from the intent. It is sent as "id" when loading the detail, and as "typeValueId"
     * when loading comments and posting replies.
     */
    private String typeValueId;
    /**
     * Parsed from the "typeId" extra and left at 0 when that extra is empty. Values 1, 2 and 4
     * select the detail URL, the rows and the bottom bar; 4 gets the contacts bar instead of
     * comments.
     */
    private int typeId;
    /**
     * When true, getDetailUrl uses the douban URL whatever typeId is, loadPictures reads getPic,
     * and bindDetail builds only item types 1 and 6.
     */
    private boolean douban;
    /**
     * Last detail that parsed with a non-empty id. The phone and SMS clicks read its mobile number
     * and do nothing while it is null.
     */
    private RentDetailsValueModel rentDetail;
    private RentDetailsAdapter adapter;
    private ShareModel shareModel;
    /**
     * Created on the first share click and reused on every later click.
     */
    private ShareDialog shareDialog;

    @ViewInject(R.id.recycler_view)
    protected IRecyclerView recyclerView;
    /**
     * 友好提示
     */
    @ViewInject(R.id.tv_error_tips)
    protected TextView errorTipsText;
    /**
     * The recycler's own load-more footer. The paging methods set its status to GONE, LOADING,
     * ERROR or THE_END to reflect the state of comment loading.
     */
    protected LoadMoreFooterView footerView;

    @ViewInject(R.id.appbar)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.progress_layout)
    private RelativeLayout progressLayout;
    @ViewInject(R.id.vp_ad)
    private ViewPager adViewPager;
    @ViewInject(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;
    @ViewInject(R.id.tv_indicator)
    private TextView indicatorText;

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.et_comment)
    private EditText commentEdit;
    @ViewInject(R.id.btn_send_comment)
    private TextView sendCommentButton;
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    @ViewInject(R.id.tv_mobile_number)
    private TextView mobileText;
    @ViewInject(R.id.tv_rent_status)
    private TextView rentStatusText;
    @ViewInject(R.id.tv_custom_title)
    private TextView customTitle;
    @ViewInject(R.id.bottom_layout)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.input_comment_layout)
    private LinearLayout inputCommentLayout;
    @ViewInject(R.id.layout_apartment_contacts)
    private LinearLayout apartmentContactsLayout;
    @ViewInject(R.id.bottom_comment_and_msg_layout)
    private LinearLayout bottomCommentLayout;
    @ViewInject(R.id.bottom_my_published)
    private LinearLayout myPublishedLayout;
    @ViewInject(R.id.rl_msg)
    private RelativeLayout msgLayout;

    /**
     * Backing list of the image pager. onPageSelected reads its size for the indicator.
     */
    private List<PicModel> picList = new ArrayList<>();
    /**
     * Every comment loaded so far, with locally posted replies inserted at index 0.
     * addLocalComment rebuilds all comment rows from this list.
     */
    private List<LocalCommentModel> localComments = new ArrayList<>();
    /**
     * 1-based comment page. onLoadMore increments it, onCommentsFailed steps it back so a failed
     * page is requested again, and onRefresh resets it.
     */
    private int page = 1;
    private int wantStateId = 1;    // 正在求租、正在出租
    private int rentedStateId = 2;  // 已出租
    /**
     * Rows in the order the adapter shows them. onItemClick looks rows up here by adapter
     * position, so every change to this list is passed to the adapter as well.
     */
    private List<RentDetailsValueModel> detailItems = new ArrayList<>();
    /**
     * Logged-in user read once in initData. isOwnDetail compares it with detailUser, and the
     * status methods read its published record.
     */
    private UserInfoModel currentUser;
    /**
     * State of the viewer's own listing, 1 or 2 once loaded. changeRentStatus flips it before
     * sending and restores the previous value on failure.
     */
    private int publishedStateId;

    /**
     * Views must exist before loadDetail, because its callbacks write to them. The bottom bar is
     * chosen from the user passed in the intent, and again when bindDetail learns the detail's user.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        currentUser = FilterCache.getUserInfo();
        if (!StringUtil.isEmpty(getIntent().getStringExtra("typeId"))) {
            // typeId is parsed only when the extra is non-empty. A non-numeric value would throw
            // NumberFormatException here.
            typeId = Integer.valueOf(getIntent().getStringExtra("typeId"));
        }
        typeValueId = getIntent().getStringExtra("typeValueId");
        douban = getIntent().getBooleanExtra("is_douban", false);
        detailUser = getIntent().getParcelableExtra("user");
        initViews();
        loadDetail();
        updateBottomBar();
    }

    @SuppressWarnings("deprecation") private void initViews() {
        // Shows the progress layout and hides the list and bottom bar until loadDetail's callback
        // calls showContent.
        showLoadingState();
        if (detailUser != null) {
            collapsingToolbar.setTitle(detailUser.getNickname());
        } else {
            collapsingToolbar.setTitle(" ");
        }
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        adapter = new RentDetailsAdapter();
        adapter.setActivity((Activity) this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The footer belongs to the recycler view; hideFooter, showLoadingFooter and
        // showFooterError change only its status.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        Window window = getWindow();
        contentView = window.getDecorView().findViewById(android.R.id.content);
        // layoutListener runs on every layout pass of the content view to detect the keyboard.
        // contentView is kept so that onDestroy can unregister it.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Swaps the custom title text as the app bar collapses and expands.
        appBarLayout.addOnOffsetChangedListener(appBarListener);
    }

    /**
     * Makes exactly one bottom layout visible and always hides the comment input row. typeId 4
     * shows the contacts bar. The poster's own listing shows the status bar. Everyone else gets
     * the comment and message bar.
     */
    private void updateBottomBar() {
        if (typeId == 4) {
            // 公寓
            inputCommentLayout.setVisibility(View.GONE);
            bottomCommentLayout.setVisibility(View.GONE);
            myPublishedLayout.setVisibility(View.GONE);
            apartmentContactsLayout.setVisibility(View.VISIBLE);
        } else {
            if (isOwnDetail()) {
                apartmentContactsLayout.setVisibility(View.GONE);
                inputCommentLayout.setVisibility(View.GONE);
                bottomCommentLayout.setVisibility(View.GONE);
                myPublishedLayout.setVisibility(View.VISIBLE);
                // Reached only when isOwnDetail is true, so currentUser is non-null inside
                // updateMyPublishedStatus.
                updateMyPublishedStatus();
            } else {
                myPublishedLayout.setVisibility(View.GONE);
                inputCommentLayout.setVisibility(View.GONE);
                apartmentContactsLayout.setVisibility(View.GONE);
                bottomCommentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the status button from the viewer's published record. State 2 sets the rented icon and
     * state 1 the want icon. Text is set only for typeId 1 or 2; for example stateId "2" with
     * typeId 1 shows tips_rent_end. Other states leave the button untouched. A missing record or
     * an empty state shows the error tip instead.
     */
    private void updateMyPublishedStatus() {
        final PublishedValueModel published = currentUser.getMyPublished();
        if (published != null && !TextUtils.isEmpty(published.getStateId())) {
            publishedStateId = Integer.valueOf(published.getStateId());
            if (publishedStateId == rentedStateId) {
                rentStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rent, 0, 0, 0);
                if (typeId == 2) {
                    rentStatusText.setText(R.string.tips_want_end);
                } else {
                    if (typeId == 1) {
                        rentStatusText.setText(R.string.tips_rent_end);
                    }
                }
            } else {
                if (publishedStateId == wantStateId) {
                    rentStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_want, 0, 0, 0);
                    if (typeId == 2) {
                        rentStatusText.setText(R.string.tips_want_ing);
                    } else {
                        if (typeId == 1) {
                            rentStatusText.setText(R.string.tips_rent_ing);
                        }
                    }
                }
            }
        } else {
            hideRefreshing();
            hideFooter();
            errorTipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when both users are known and their ids match, ignoring case. Until the detail
     * loads, it depends only on the user passed in the intent.
     */
    private boolean isOwnDetail() {
        return (currentUser != null) &&
               (detailUser != null) &&
               (currentUser.getId().equalsIgnoreCase(detailUser.getId()));
    }

    /**
     * Posts the listing id to the URL chosen by getDetailUrl. On errorCode 0 with a detail that
     * has an id, bindDetail rebuilds the rows. A non-zero code shows a toast, and both paths
     * reveal the content. When there is no URL, nothing is sent and the content is shown with the
     * error tip.
     */
    private void loadDetail() {
        final String url = getDetailUrl();
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = HttpRequestHelper.createRequestParams(url);
            requestParams.addBodyParameter("id", typeValueId);
            HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

                @Override
                public void onSuccess(String responseInfo) {
                    hideRefreshing();
                    hideFooter();
                    LogUtils.logVerbose(responseInfo);
                    RentDetailsModel result = GsonHelper.parseModel(responseInfo, RentDetailsModel.class);
                    if (result != null) {
                        if (result.getErrorCode() == 0) {
                            // Page 1 means the first load or a refresh, so old rows and comments
                            // are dropped before new ones arrive. bindDetail clears detailItems
                            // again.
                            if (page == 1) {
                                detailItems.clear();
                                localComments.clear();
                            }
                            MobclickAgent.onEvent(context, "detail_pv");
                            rentDetail = result.getValue();
                            if ((rentDetail != null) && !StringUtil.isEmpty(rentDetail.getId())) {
                                LogUtils.logError(TAG, "initData Model:" + rentDetail.toString());
                                bindDetail(rentDetail);
                                // Kept for the share dialog. The dialog itself is built only on
                                // the first click.
                                shareModel = rentDetail.getShare();
                                if (rentDetail.isAuthed()) {
                                    authenImage.setVisibility(View.VISIBLE);
                                } else {
                                    authenImage.setVisibility(View.GONE);
                                }
                            } else {
                                showErrorTip(R.string.error_no_result);
                            }
                        } else {
                            ToastUtils.showShort(ErrorMessages.getFindHouseMessage(result.getErrorCode()));
                        }
                        showContent();
                    } else {
                        showErrorTip(R.string.error_no_result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logDebug(TAG, "initData", ex);
                    ToastUtils.showShortMessageResource(R.string.error_get_data);
                    hideRefreshing();
                    hideProgressLayout();
                    // On a network error the progress layout is hidden and the error tip shows its
                    // retry text; tapping it runs errorClick.
                    showErrorTip(R.string.error_load_error_click_try_again);
                }
            });
        } else {
            showContent();
            errorTipsText.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.tv_error_tips)
    private void errorClick(View v) {
        showLoadingState();
        hideErrorTips();
        loadDetail();
    }

    /**
     * 获取租房/求租 详情的url
     */
    private String getDetailUrl() {
        String url = null;
        if (douban) {
            url = ApiUrls.RENT_DETAIL_DOUBAN_URL;
        } else if (typeId == 1) {
            url = ApiUrls.RENT_INFO_URL;
        } else if (typeId == 2) {
            url = ApiUrls.WANT_INFO_URL;
        } else if (typeId == 4) {
            url = ApiUrls.APARTMENT_DETAIL_URL;
        }
        return url;
    }

    /**
     * 绑定数据
     */
    public void bindDetail(RentDetailsValueModel rentDetail) {
        // Boxes typeId and unboxes it again, so type always equals typeId.
        final int type = Integer.valueOf(typeId);
        detailItems.clear();
        // When the detail carries a user, it replaces the intent's user, so ownership, the title
        // and the bottom bar are rechecked against the server's data.
        UserInfoModel user = rentDetail.getUser();
        if (user != null) {
            collapsingToolbar.setTitle(user.getNickname());
            detailUser = user;
            updateBottomBar();
        }
        loadPictures(rentDetail);

        // Each row is a new model built from the same detail and differs only in its item type.
        // For example, typeId 1 yields types 1, 2, 4, 5, 7; typeId 2 yields 1, 2, 4, 7; typeId 4
        // yields 1, 3, 5, 8; the douban flag yields 1 and 6.
        RentDetailsValueModel item = new RentDetailsValueModel(rentDetail);
        item.setItemType(1);
        item.setDouban(douban);
        item.setType(type);
        item.setTypeId(typeId + "");
        item.setTypeValueId(typeValueId + "");
        detailItems.add(item);

        if (douban) {
            RentDetailsValueModel reply = new RentDetailsValueModel(rentDetail);
            reply.setItemType(6);
            detailItems.add(reply);
        } else {
            if (type == 1 || type == 2) {
                RentDetailsValueModel replay = new RentDetailsValueModel(rentDetail);
                replay.setItemType(2);
                replay.setType(type);
                detailItems.add(replay);
            }
            if (type == 4) {
                RentDetailsValueModel replay = new RentDetailsValueModel(rentDetail);
                replay.setItemType(3);
                detailItems.add(replay);
                //绑定名字和电话
                nameText.setText(rentDetail.getName());
                mobileText.setText(rentDetail.getMobile());
            }
            if (type == 1 || type == 2) {
                RentDetailsValueModel agentInfo = new RentDetailsValueModel(rentDetail);
                agentInfo.setItemType(4);
                detailItems.add(agentInfo);
            }
            if (type == 1 || type == 4) {
                RentDetailsValueModel map = new RentDetailsValueModel(rentDetail);
                map.setItemType(5);
                detailItems.add(map);
            }
            if (type == 1 || type == 2) {
                RentDetailsValueModel extra = new RentDetailsValueModel(rentDetail);
                extra.setItemType(7);
                detailItems.add(extra);
            }
            if (type == 4) {
                RentDetailsValueModel nearby = new RentDetailsValueModel(rentDetail);
                nearby.setItemType(8);
                detailItems.add(nearby);
            }
        }
        // The adapter receives only the detail rows here. loadComments appends comment rows after
        // them when its response arrives.
        adapter.setItems(detailItems);
        loadComments();
    }

    private void loadComments() {
        // Requests comment page `page` with 10 comments per page. A non-empty page is appended to
        // both detailItems and the adapter. An empty page marks the footer THE_END. Every failure
        // path goes through onCommentsFailed, which steps page back.
        RequestParams requestParams = HttpRequestHelper.createRequestParams(ApiUrls.COMMENT_LIST_URL);
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("pageSize", "10");
        requestParams.addBodyParameter("typeId", typeId + "");
        requestParams.addBodyParameter("typeValueId", typeValueId);
        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String responseInfo) {
                LogUtils.logWtf("initCommentList", responseInfo);
                HezuCommentModel model = GsonHelper.parseModel(responseInfo, HezuCommentModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        MobclickAgent.onEvent(context, "reply");
                        List<LocalCommentModel> comments = model.getValue().getLocal();
                        if (comments != null && comments.size() > 0) {
                            // On the first non-empty page, localComments takes the response's own
                            // list; later pages are appended to it.
                            if (localComments.size() == 0) {
                                localComments = model.getValue().getLocal();
                            } else {
                                localComments.addAll(comments);
                            }
                            List<RentDetailsValueModel> rets = buildCommentItems(comments);
                            if (rets != null && rets.size() > 0) {
                                detailItems.addAll(rets);
                                adapter.addItems(rets);
                            }
                            hideFooter();
                        } else {
                            // No comments came back, so the footer shows the end. page keeps its
                            // incremented value here.
                            footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                        LogUtils.logVerbose(TAG, "评论列表：" + localComments);
                    } else {
                        ToastUtils.showShort(ErrorMessages.getReplyTypeMessage(model.getErrorCode()));
                        onCommentsFailed();
                    }
                } else {
                    onCommentsFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShortResource(R.string.error_get_data);
                LogUtils.logWarn(TAG, "initCommentList onError:" + ex);
                onCommentsFailed();
            }
        });
    }

    /**
     * Wraps each comment as a type-9 row. Only the first row gets the reply title, and only when
     * no row in detailItems already shows one. Example: the first page of 10 titles row 0, and
     * page 2 titles nothing because a page-1 row already has the title.
     */
    @NonNull private List<RentDetailsValueModel> buildCommentItems(List<LocalCommentModel> comments) {
        List<RentDetailsValueModel> rets = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            LocalCommentModel temp = comments.get(i);
            RentDetailsValueModel reply = new RentDetailsValueModel();
            reply.setItemType(9);
            reply.setComment(temp);
            if (!hasReplyTitleItem() && i == 0) {
                reply.setShowReplayTitle(true);
            } else {
                reply.setShowReplayTitle(false);
            }
            rets.add(reply);
        }
        return rets;
    }

    private boolean hasReplyTitleItem() {
        // Linear scan of detailItems; it stops at the first row that shows the reply title.
        boolean has = false;
        for (RentDetailsValueModel item : detailItems) {
            if (item.isShowReplayTitle()) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Event(R.id.iv_right_more)
    private void onRightMoreClickListener(View view) {
        // Without a share model, only a toast appears. Once the dialog exists, later clicks show
        // it with the model it was built with.
        if (shareModel != null) {
            if (null == shareDialog) {
                shareDialog = new ShareDialog(this, shareModel);
            }
            shareDialog.show();
        } else {
            ToastUtils.showShort(getString(R.string.error_no_result));
        }
    }

    @Event(R.id.tv_contact_for_phone)
    private void telphoneClick(View view) {
        if (rentDetail != null) {
            // Uses the mobile number from the loaded detail. Before any detail loads, the tap is
            // ignored.
            IntentUtils.dialPhone(context, rentDetail.getMobile());
        }
    }

    @Event(R.id.tv_contact_for_text)
    private void smsClick(View view) {
        if (rentDetail != null) {
            IntentUtils.sendSms(context, rentDetail.getMobile(), "");
        }
    }

    @Event(R.id.tv_papa_say)
    private void commentClick(View view) {
        // Opens the input with no reply target, so the send button posts a top-level comment.
        showCommentInput(null);
    }

    @Event(R.id.tv_loginuser_say)
    private void loginUserCommentClick(View view) {
        showCommentInput(null);
    }

    @Event(R.id.tv_rent_status)
    private void rentStatusClick(View view) {
        // The button stays disabled until a response arrives. onError and onStatusChanged
        // re-enable it, so taps cannot start overlapping updates.
        rentStatusText.setEnabled(false);
        changeRentStatus();
    }

    @Event(R.id.rl_msg)
    private void privateMsgClick(View view) {
        if (HezubaApplication.getInstance().isLogin()) {
            // A logged-in poster viewing their own listing gets the message layout disabled
            // instead of a conversation. Anyone else opens SingleConversationActivity with
            // detailUser wrapped in a MessageModel of send type 1.
            if (detailUser != null && UserPrefs.getUserId().equalsIgnoreCase(detailUser.getId())) {
                msgLayout.setEnabled(false);
                msgLayout.setClickable(false);
            } else {
                msgLayout.setEnabled(true);
                msgLayout.setClickable(true);
                MessageModel messageModel = new MessageModel(detailUser);
                messageModel.setSendType(1);
                LogUtils.logVerbose(TAG, "messageModel:" + messageModel);
                Intent intent = new Intent();
                intent.putExtra("user", messageModel);
                intent.setClass(context, SingleConversationActivity.class);
                startActivity(intent);
            }
        } else {
            // When not logged in, the activity is registered as a temporary activity and the login
            // page opens with request code 6.
            HezubaApplication.getInstance().addTempActivity(this);
            openActivityForResult(LoginActivity.class, "login_page", 6);
        }
    }

    /**
     * 改变房子出租状态,正在出租<->已租出
     */
    private void changeRentStatus() {
        // Only typeId 1 and 2 have update URLs, and only the owner's published record is changed.
        // The state flips between 1 and 2 before the request; for example, state 1 sends stateId
        // "2" and shows the "marking as rented" progress.
        String updateUrl = null;
        if (currentUser != null && currentUser.getMyPublished() != null) {
            final PublishedValueModel published = currentUser.getMyPublished();
            if (typeId == 2) {
                updateUrl = ApiUrls.WANT_UPDATE_URL;
            } else if (typeId == 1) {
                updateUrl = ApiUrls.RENT_UPDATE_URL;
            }
            if (!StringUtil.isEmpty(updateUrl)) {
                // Saved before the flip so both failure paths can restore it.
                final int previousStateId = publishedStateId;
                if (publishedStateId == wantStateId) {
                    showProgressMessage("正在标记为已出租");
                    publishedStateId = rentedStateId; // 已出租更改状态为：已定出去
                } else if (publishedStateId == rentedStateId) {
                    showProgressMessage("正在标记为未租");
                    publishedStateId = wantStateId; // 正在求租、正在出租
                }
                RequestParams requestParams = HttpRequestHelper.createRequestParams(updateUrl);
                requestParams.addBodyParameter("id", published.getTypeValueId());
                requestParams.addBodyParameter("stateId", publishedStateId + "");
                HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        dismissProgressDialog();
                        onStatusChanged(responseInfo, published);
                        // onStatusChanged writes the new state into the record only on errorCode
                        // 0, so a mismatch means the server refused the change. Example: 1 to 2 is
                        // sent and an error comes back, so the record still reads "1", "2"
                        // differs, and publishedStateId returns to 1.
                        if (!String.valueOf(publishedStateId).equals(published.getStateId())) {
                            publishedStateId = previousStateId;
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissProgressDialog();
                        // The request failed, so the local state returns to what the record holds
                        // and the button becomes usable again.
                        publishedStateId = previousStateId;
                        rentStatusText.setEnabled(true);
                        ToastUtils.showShortResource(R.string.error_get_data);
                    }
                });
            } else {
                LogUtils.logVerbose(TAG, "更新帖子状态，但是url不存在...");
                dismissProgressDialog();
            }
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * On errorCode 0, updates the icon, the text and the published record from the already flipped
     * state, then asks the application to refresh the user info. A non-zero code only shows a
     * toast. The button is re-enabled whenever the response parsed.
     */
    private void onStatusChanged(String responseInfo, PublishedValueModel published) {
        SimpleModel ret = GsonHelper.parseModel(responseInfo, SimpleModel.class);
        if (ret != null) {
            if (ret.getErrorCode() == 0) {
                if (publishedStateId == rentedStateId) {
                    rentStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_rent, 0, 0, 0);
                    if (typeId == 2) {
                        rentStatusText.setText(R.string.tips_want_end);
                    } else if (typeId == 1) {
                        rentStatusText.setText(R.string.tips_rent_end);
                    }
                    publishedStateId = rentedStateId; // 设置成 已定租出去的 状态
                    published.setStateId(publishedStateId + "");
                } else if (publishedStateId == wantStateId) {
                    rentStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_want, 0, 0, 0);
                    if (typeId == 2) {
                        rentStatusText.setText(R.string.tips_want_ing);
                    } else if (typeId == 1) {
                        rentStatusText.setText(R.string.tips_rent_ing);
                    }
                    publishedStateId = wantStateId;
                    published.setStateId(publishedStateId + "");
                }
                HezubaApplication.getInstance().updateUserInfo();
            } else {
                ToastUtils.showShortMessage(ErrorMessages.getErrorMessage(ret.getErrorCode()));
            }
            rentStatusText.setEnabled(true);
        } else {
            ToastUtils.showShortResource(R.string.error_get_data);
        }
    }

    /**
     * 加载图片，设置ViewPage
     */
    private void loadPictures(RentDetailsValueModel rentDetailsValueModel) {
        picList.clear();
        // typeId 2, typeId 4 and douban listings use one picture list. Other listings show house
        // photos followed by roomie photos.
        if (typeId == 2 || typeId == 4 || douban) {
            picList.addAll(rentDetailsValueModel.getPic());
        } else {
            picList.addAll(rentDetailsValueModel.getPicHouse());// 添加房源实景
            picList.addAll(rentDetailsValueModel.getPicRoomie());
        }
        List<String> videoList = rentDetailsValueModel.getVideo();
        if (videoList != null && videoList.size() > 0) {
            String videoUrl = videoList.get(0);
            PicModel videoPic = new PicModel();
            videoPic.setUrl(StringUtil.getCoverUrl(videoUrl));
            videoPic.setVideoUrl(StringUtil.getVideoUrl(videoUrl));
            // Only the first video is used. It goes in front as a cover image with its video URL,
            // so the pager opens on it.
            picList.add(0, videoPic);
        }
        if (picList != null && picList.size() > 0) {
            DetailsImageAdapter2 imgAdapter = new DetailsImageAdapter2(context, picList);
            adViewPager.setAdapter(imgAdapter);
            // Removing before adding keeps a single listener registration across repeated binds on
            // refresh.
            adViewPager.removeOnPageChangeListener(this);
            adViewPager.addOnPageChangeListener(this);
            adViewPager.setCurrentItem(0);
            // Example: four photos plus a video give "1/5".
            indicatorText.setText("1/" + picList.size());
            indicatorText.setVisibility(View.VISIBLE);
        } else {
            indicatorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        LogUtils.logError(TAG, "滑到了第" + position + "个广告");
        // position + 1 is added before the string concatenation, so position 2 of 5 shows "3/5".
        indicatorText.setText(position + 1 + "/" + picList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position indexes detailItems directly. Only type-9 comment rows react,
        // opening the input as a reply to that row's comment.
        if (detailItems != null && detailItems.size() > 0) {
            RentDetailsValueModel item = detailItems.get(position);
            if (item.getItemType() == 9) {
                showCommentInput(item.getComment());
            }
        }
    }

    private void showCommentInput(LocalCommentModel comment) {
        // Visitors who are not logged in go to LoginActivity and see no input.
        if (HezubaApplication.getInstance().isLogin()) {
            toggleCommentInput(comment);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    private void toggleCommentInput(LocalCommentModel comment) {
        // commentInitialized true means the input is closed. In that case the reply target is
        // stored on the send button's tag, the input and keyboard are shown, and a fresh send
        // listener is attached. Otherwise the input is closed. An empty text shakes the field and
        // sends nothing.
        if (commentInitialized) {
            if (comment != null) {
                sendCommentButton.setTag(comment);
                LogUtils.logVerbose(TAG, "回复的replayId为：" + comment.toString());
            } else {
                sendCommentButton.setTag(null);
                LogUtils.logInfo(TAG, "没有要回复的人，直接回复");
            }
            showInputLayout();
            KeyboardUtils.toggleSoftInput2(this);
            sendCommentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String content = commentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        showProgressDialog(R.string.tips_reply_ing);
                        // The tag set when the input opened carries the reply target; null posts a
                        // top-level comment.
                        if (v.getTag() != null) {
                            LocalCommentModel result = (LocalCommentModel) v.getTag();
                            sendComment(result, content);
                        } else {
                            sendComment(null, content);
                        }
                    } else {
                        AnimUtils.shakeAnimal(commentEdit);
                    }
                }
            });
            commentInitialized = false;
        } else {
            hideInputLayout();
        }
    }

    /**
     * 使用 comment 和 content 发送留言到服务器
     */
    private void sendComment(final LocalCommentModel comment, final String content) {
        // replyId is sent only when replying to a comment. On errorCode 0, addLocalComment shows
        // the reply at once instead of reloading the list.
        String url = ApiUrls.TOPIC_REPLY_URL;
        RequestParams requestParams = HttpRequestHelper.createRequestParams(url);
        LogUtils.logVerbose(TAG, "回复留言url");
        requestParams.addBodyParameter("typeId", typeId + "");
        requestParams.addBodyParameter("typeValueId", typeValueId);
        requestParams.addBodyParameter("content", content);
        if (comment != null) {
            requestParams.addBodyParameter("replyId", comment.getId());
        }
        final long startTime = System.currentTimeMillis();
        HttpUtil.post(requestParams, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String responseInfo) {
                final long finishTime = System.currentTimeMillis();
                // Integer division gives whole seconds: a 2500 ms round trip logs 1, since the
                // millisecond difference is divided by 1000.
                LogUtils.logError(TAG, "回复留言耗时：" + ((finishTime - startTime) / 1000));
                dismissProgressDialog();
                LogUtils.logError(TAG, "回复留言json:" + responseInfo);
                LogUtils.logVerbose(responseInfo);
                SimpleModel result = GsonHelper.parseModel(responseInfo, SimpleModel.class);
                if (result != null) {
                    if (result.getErrorCode() == 0) {
                        MobclickAgent.onEvent(context, "reply");
                        dismissProgressDialog();
                        addLocalComment(comment, content);
                        LogUtils.logVerbose(TAG, "手动更新回复成功");
                    } else {
                        ToastUtils.showShortMessage(ErrorMessages.getTopicReplyMessage(result.getErrorCode()));
                    }
                } else {
                    ToastUtils.showShortResource(R.string.error_get_data);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShortResource(R.string.error_get_data);
                dismissProgressDialog();
                LogUtils.logWarn(TAG, "onError:" + ex);
            }
        });
    }

    private void addLocalComment(LocalCommentModel comment, String content) {
        // Removes every comment row so that the rebuilt list has no stale reply title. Example: 3
        // comment rows are removed, localComments grows to 4, and 4 rows are rebuilt with the
        // title on the new reply at index 0.
        if (detailItems != null && detailItems.size() > 0) {
            int count = 0;
            Iterator<RentDetailsValueModel> iterator = detailItems.iterator();
            while (iterator.hasNext()) {
                RentDetailsValueModel result = iterator.next();
                int type = result.getItemType();
                if (type == 9) {
                    count++;
                    iterator.remove();
                }
            }
            LogUtils.logVerbose(TAG, "刷新数据一共临时删除了" + count + "留言数据");
        }
        LocalCommentModel model = new LocalCommentModel();
        model.setAvatar(UserPrefs.getAvatar());
        model.setContent(content);
        model.setNickname(UserPrefs.getNickname());
        // Stored in seconds since the epoch, not milliseconds.
        model.setReplyTime(System.currentTimeMillis() / 1000);
        model.setUserId(UserPrefs.getUserId()); // 用户id
        if (model != null && !StringUtil.isEmpty(model.getContent())) {
            // The send listener guarantees non-empty content here. comment is null for a top-level
            // reply.
            model.setReply(comment);
        }
        localComments.add(0, model); // 添加到列表的最前面
        List<RentDetailsValueModel> rets = buildCommentItems(localComments);
        detailItems.addAll(rets);
        // A full setItems is used because rows were removed as well as added.
        adapter.setItems(detailItems);
        commentEdit.setText("");
        hideInputLayout();
    }

    /**
     * 隐藏评论输入框
     */
    private void hideInputLayout() {
        // Closes the keyboard and then restores the bottom bar, which also marks the input as
        // closed for the next toggle.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        hideLoadingFooterPlaceholder();
        commentInitialized = true;
    }

    /**
     * 显示评论输入框
     */
    private void showInputLayout() {
        // Owners trade the status bar for the input; visitors trade the comment bar for it. For
        // apartment visitors nothing changes, and commentInitialized keeps its value.
        // layoutListener calls this whenever the keyboard appears.
        if (isOwnDetail()) {
            myPublishedLayout.setVisibility(View.GONE);
            inputCommentLayout.setVisibility(View.VISIBLE);
            bottomCommentLayout.setVisibility(View.GONE);
            commentEdit.requestFocus();
            commentEdit.setFocusable(true);
            commentInitialized = false;
        } else {
            if (typeId != 4) {
                bottomCommentLayout.setVisibility(View.GONE);
                inputCommentLayout.setVisibility(View.VISIBLE);
                commentEdit.requestFocus();
                commentEdit.setFocusable(true);
                commentInitialized = false;
            }
        }
    }

    /**
     * 显示底部布局；隐藏输入框
     */
    private void hideLoadingFooterPlaceholder() {
        // Reverse of showInputLayout. layoutListener runs it on every layout pass where no
        // keyboard is detected, and apartment visitors are left unchanged.
        if (isOwnDetail()) {
            LogUtils.logVerbose(TAG, "是我的发布的详情");
            myPublishedLayout.setVisibility(View.VISIBLE);
            inputCommentLayout.setVisibility(View.GONE);
            commentInitialized = true;
        } else {
            if (typeId != 4) {
                LogUtils.logVerbose(TAG, "是除了公寓外的详情");
                bottomCommentLayout.setVisibility(View.VISIBLE);
                inputCommentLayout.setVisibility(View.GONE);
                commentInitialized = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Starts over from page 1. loadDetail clears and rebuilds the rows, and bindDetail then
        // fetches the first comment page.
        hideFooter();
        showRefreshing();
        page = 1;
        loadDetail();
        LogUtils.logWarn(TAG, "start onRefresh page:" + page);
    }

    @Override
    public void onLoadMore(View view) {
        // Ignored when there is no footer, the footer refuses to load more, or the adapter is
        // empty.
        if (footerView == null || !footerView.canLoadMore() || adapter.getItemCount() <= 0) {
            return;
        }
        // Incremented before the request; onCommentsFailed undoes it if the page fails.
        page++;
        showLoadingFooter();
        LogUtils.logWarn(TAG, "start onLoadMore page:" + page);
        loadComments();
    }

    private void onCommentsFailed() {
        // Example: when page 3 fails, page returns to 2, and the next load-more asks for 3 again.
        page--;
        showFooterError();
    }

    protected void showRefreshing() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
            // Swiping is disabled while refreshing, so a second pull cannot start another refresh.
            // hideRefreshing re-enables it.
            swipeLayout.setEnabled(false);
        }
    }

    protected void hideRefreshing() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setEnabled(true);
        }
    }

    protected void showLoadingFooter() {
        if (footerView != null) {
            // LOADING is shown only when the footer allows more and some rows already exist.
            if (footerView.canLoadMore()) {
                if (adapter.getItemCount() > 0) {
                    footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                }
            }
        }
    }

    protected void hideFooter() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    @SuppressWarnings("unused") protected void showFooterError() {
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.ERROR);
        }
    }

    private void hideErrorTips() {
        errorTipsText.setVisibility(View.GONE);
    }

    private void showErrorTip(int resId) {
        errorTipsText.setVisibility(View.VISIBLE);
        errorTipsText.setText(resId);
    }

    /**
     * True while the comment input is closed, so the next toggle opens it. False while it is open,
     * so the next toggle closes it. showInputLayout and hideLoadingFooterPlaceholder also set it,
     * keeping keyboard-driven changes in step.
     */
    private boolean commentInitialized = true;
    private AppBarStateChangeListener appBarListener = new AppBarStateChangeListener() {

        // When collapsed, the poster's nickname appears in both the custom title and the activity
        // title. When expanded or in between, the custom title is cleared.
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            LogUtils.logVerbose("STATE", state.name());
            if (state == State.EXPANDED) {
                LogUtils.logError(TAG, "appbar 展开了");
                customTitle.setText("");
            } else if (state == State.COLLAPSED) {
                LogUtils.logError(TAG, "appbar 折叠了");
                if (detailUser != null) {
                    setTitleText(detailUser.getNickname());
                    customTitle.setText(detailUser.getNickname());
                }
            } else {
                customTitle.setText("");
                LogUtils.logError(TAG, "既不是展开也不是折叠状态，浪的不要不要的");
            }
        }
    };

    private void showLoadingState() {
        // Shows only the progress layout; showContent later reveals the list and the bottom bar
        // again.
        progressLayout.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    private void hideProgressLayout() {
        progressLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        progressLayout.setVisibility(View.GONE);
        // Also makes the app bar visible alongside the list and the bottom bar.
        appBarLayout.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Treats a gap of more than 300 pixels between the root height and the visible frame as an
     * open keyboard. Example: root 1920 with a 1100 frame gives 820, so the input is shown; a 1850
     * frame gives 70, so the bottom bar is restored. Exceptions are only logged.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            try {
                Rect r = new Rect();
                View decorView = RentDetailActivity.this.getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(r);
                int heightDiff = decorView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                    LogUtils.logVerbose(TAG, "键盘弹出123");
                    showInputLayout();
                } else {
                    hideLoadingFooterPlaceholder();
                    LogUtils.logVerbose(TAG, "键盘隐藏123");
                }
                LogUtils.logVerbose(TAG, "Size: " + heightDiff);

            } catch (Exception e) {
                LogUtils.logDebug(TAG, "onGlobalLayout", e);
            }
        }
    };

    private View contentView;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logWarn(TAG, "onPause...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logWarn(TAG, "onStop...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logWarn(TAG, "onResume...");
        // When the shared AppConfig.needRefresh flag is set, returning to this screen reloads the
        // detail and comments from page 1.
        if (AppConfig.needRefresh) {
            onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentView != null) {
            // Unregisters the keyboard listener so that no layout callbacks reach this destroyed
            // activity's views.
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        AppConfig.reset();
    }


}
