/*
 * Shows one discussion topic with its pictures and a paged list of replies, and lets the viewer
 * reply, delete replies, delete or favorite the topic, and share it. Loading runs as a chain: the
 * detail request fills the topic state and the header and picture rows, then starts the first
 * reply page, and later pages are appended as the list scrolls. The fields joined, circleId,
 * ownerId, favorited, shareModel, offset and replyId are written by network callbacks and read by
 * the click handlers, so each handler acts on whatever the last response stored there.
 * Pull-to-refresh and a successful reply deletion both reset offset and restart the chain from the
 * detail request.
 */
package com.lansatro.hezuba.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.TopicDetailAdapter;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.ShareModel;
import com.lansatro.hezuba.model.SimpleModel;
import com.lansatro.hezuba.model.SuccessBooleanModel;
import com.lansatro.hezuba.model.TopicDetailModel;
import com.lansatro.hezuba.model.TopicModel;
import com.lansatro.hezuba.model.TopicReplyJsonModel;
import com.lansatro.hezuba.model.TopicReplyListModel;
import com.lansatro.hezuba.model.TopicReplyModel;
import com.lansatro.hezuba.utils.DialogUtils;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.ToastUtils;
import com.lansatro.hezuba.utils.UserPrefs;
import com.lansatro.hezuba.view.ShareDialog;
import com.lansatro.hezuba.view.footer.LoadMoreFooterView;
import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as both the pull-to-refresh listener and the load-more listener of its own list; the
 * layout and the views are bound through the xUtils annotations rather than findViewById.
 */
@ContentView(R.layout.activity_topic_layout)
public class TopicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener {
    public static final String TAG = TopicActivity.class.getSimpleName();

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.recycler_view)
    private IRecyclerView recyclerView;
    @ViewInject(R.id.progress_layout)
    private RelativeLayout progressLayout;
    @ViewInject(R.id.tv_error_tips)
    private TextView errorTips;
    @ViewInject(R.id.edit_text)
    private EditText editText;
    @ViewInject(R.id.btn_send)
    private Button sendButton;

    private TopicDetailAdapter adapter;

    protected LoadMoreFooterView footerView;

    private String topicId;
    private String circleId;
    /**
     * Offset sent with the next reply-page request; it starts at 0 and is replaced by the offset
     * the server returns with each page, so each load continues where the previous one ended.
     */
    private int offset = 0;

    /**
     * Id of the reply being answered, set by tapping a reply; null means the next message goes to
     * the topic itself. It is cleared after a successful send and on refresh.
     */
    private String replyId = null;

    /**
     * Share data from the last detail response, handed to the share dialog when the dialog is
     * first built.
     */
    private ShareModel shareModel;
    /**
     * Set to the author id only when the logged-in user wrote the topic; the menu compares it with
     * the current user id to choose between deleting and favoriting.
     */
    private String ownerId = "";
    /**
     * Favorite state from the last detail response or from the last successful favorite change;
     * the share dialog reads it each time it opens.
     */
    private boolean favorited = false;
    /**
     * Whether the user belongs to the topic's circle; when false, sending a reply first offers to
     * join.
     */
    private boolean joined = false;
    /**
     * Built on the first menu tap and reused afterwards.
     */
    private ShareDialog moreDialog;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Requires the launching intent to carry extras with an "id" entry; getExtras returns null
        // when there are none, and this call would then throw.
        topicId = getIntent().getExtras().getString("id");
        // Views and the adapter must exist before the request is sent, because its callbacks write
        // into them.
        initViews();
        loadTopicDetail();
    }

    private void initViews() {
        // The spinner layout stays up until the first detail response or error calls showContent.
        showProgress();

        swipeLayout.setColorSchemeResources(R.color.color_swiperefresh_color);
        swipeLayout.setOnRefreshListener(this);

        // Tapping a reply opens the keyboard and records that reply as the target of the next
        // message; the id is kept in the activity field, so sendReply uses whichever reply was
        // tapped last.
        ItemClickListener replyClickListener = new ItemClickListener() {
            @Override
            public void onClick(View view, String replyId, String userName) {
                showSoftInput();
                editText.requestFocus();
                editText.setHint("回复" + userName + ":");
                TopicActivity.this.replyId = replyId;
            }
        };

        // Used for the delete action on reply rows; a confirmation is asked before any request is
        // made.
        ItemClickListener deleteReplyListener = new ItemClickListener() {
            @Override
            public void onClick(View view, String replyId, String userName) {
                showDeleteReplyDialog(replyId);
            }
        };
        adapter = new TopicDetailAdapter(replyClickListener, deleteReplyListener);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The footer is taken from the recycler view so the callbacks can set the load-more
        // status.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnLoadMoreListener(this);
    }

    private void loadTopicDetail() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_TOPIC_DETAIL_URL);
        params.addBodyParameter("topicId", topicId);

        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Refresh spinner and footer are reset before parsing, so they clear even when the
                // response cannot be parsed.
                hideRefreshing();
                hideFooter();
                LogUtils.logWtf(TAG, result);

                TopicDetailModel postModel = GsonHelper.parseModel(result,
                        TopicDetailModel.class);
                if (postModel != null) {
                    if (postModel.getErrorCode() == 0) {
                        TopicModel topicModel = postModel.getValue();
                        // Stores the values that the send button and the share menu read later.
                        joined = topicModel.isJoined();
                        circleId = topicModel.getCircleId();
                        shareModel = topicModel.getShare();

                        // Picture URLs are kept in the server's order; a topic without pictures
                        // gives the adapter an empty list, not null.
                        List<String> imageUrls = new ArrayList<>();
                        if (topicModel.getContentPic() != null
                                && topicModel.getContentPic().size() > 0) {
                            for (PicModel model : topicModel.getContentPic()) {
                                imageUrls.add(model.getUrl());
                            }
                        }
                        adapter.setImageUrls(imageUrls);
                        // 登录用户是帖子作者时记录作者，否则记录收藏状态
                        if (HezubaApplication.getInstance().isLogin() && topicModel.getUser().getId().equals(FilterCache.getUserInfo().getId())) {
                            ownerId = topicModel.getUser().getId();
                            adapter.setUserId(ownerId);
                        } else {
                            // Only non-authors get their favorite state from the response; for an
                            // author, favorited keeps its previous value.
                            setFavorite(topicModel.isFavorite());
                        }
                        // Rebuilds the rows and then requests the first reply page, so replies
                        // load only after a successful detail response.
                        fillTopicItems(topicModel);
                    } else if (postModel.getErrorCode() == 1000) {
                        // Error code 1000 is treated as a deleted topic, and confirming that
                        // dialog closes the activity.
                        showTopicDeleted();
                    } else {
                        // Any other code becomes a message through ErrorMessages.
                        ToastUtils.showShort(ErrorMessages.getFindHouseMessage(postModel
                                        .getErrorCode()));
                    }
                }
                // Runs for every response, parsed or not, so the spinner is always replaced by the
                // list.
                showContent();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideRefreshing();
                showContent();
                ToastUtils.showShort(R.string.error_get_data);
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }


    /**
     * Ends the activity when the topic-deleted dialog is confirmed.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    private void showTopicDeleted() {
        DialogUtils.showTipDialog(this, getString(R.string.tips_topic_deleted), finishListener, false);
    }

    /**
     * 帖子列表数据
     */
    private List<TopicModel> topicItems = new ArrayList<>();

    /**
     * Builds the rows: one row of type 0 for the topic text, then one row of type 1 per picture,
     * each a copy of the topic. For a topic with three pictures the list holds four rows, and
     * loadReplies appends the reply rows after them.
     */
    private void fillTopicItems(TopicModel topicModel) {
        // Cleared first so that a refresh replaces the old rows instead of adding to them.
        topicItems.clear();
        TopicModel infoTopic = new TopicModel(topicModel);
        infoTopic.setItemType(0);
        topicItems.add(infoTopic);
        if (topicModel.getContentPic() != null && topicModel.getContentPic().size() > 0) {
            for (int index = 0; index < topicModel.getContentPic().size(); index++) {
                TopicModel topicItem = new TopicModel(topicModel);
                topicItem.setItemType(1);
                topicItems.add(topicItem);
            }
        }
        adapter.setTopics(topicItems);
        loadReplies();
    }

    /**
     * Holds only the replies of the last page received; each response replaces it.
     */
    private List<TopicReplyModel> replyList = new ArrayList<>();

    /**
     * Requests one reply page starting at offset. On success each reply is wrapped in a TopicModel
     * of item type 2 and appended to topicItems and to the adapter, and the offset returned by the
     * server becomes the start of the next request.
     */
    private void loadReplies() {
        final RequestParams params = HttpRequestHelper
                .createRequestParams(ApiUrls.CIRCLE_TOPIC_REPLY_LIST_URL);
        params.addBodyParameter("topicId", topicId);
        params.addBodyParameter("offset", offset + "");

        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideFooter();
                LogUtils.logWtf(TAG, result);

                TopicReplyJsonModel jsonModel = GsonHelper.parseModel(result, TopicReplyJsonModel.class);
                if (jsonModel != null) {
                    if (jsonModel.getErrorCode() == 0) {
                        TopicReplyListModel listModel = jsonModel.getValue();
                        // Taken from the response rather than counted from the list, so the server
                        // decides how far each page moves the offset.
                        offset = listModel.getOffset();
                        replyList = listModel.getList();
                        List<TopicModel> appendReplyList = new ArrayList<>();
                        for (int index = 0; index < replyList.size(); index++) {
                            TopicReplyModel reply = replyList.get(index);
                            TopicModel replyModel = new TopicModel();
                            replyModel.setReplyModel(reply);
                            replyModel.setItemType(2);
                            appendReplyList.add(replyModel);
                        }
                        topicItems.addAll(appendReplyList);
                        adapter.appendTopics(appendReplyList);

                    } else if (jsonModel.getErrorCode() == 1000) {
                        // Code 1000 ends paging by putting the footer into its end state.
                        footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else if (jsonModel.getErrorCode() == 4) {
                        // Code 4 ends the login session and asks the user to log in again.
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the footer is not reset here.
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        showLoadingFooter();
        loadReplies();
    }

    @Override
    public void onRefresh() {
        // Clears the reply target, so a message sent after a refresh goes to the topic itself.
        replyId = null;
        showRefreshing();
        hideFooter();
        // Reply paging restarts from the first page, matching the rows that loadTopicDetail
        // rebuilds.
        offset = 0;
        loadTopicDetail();
    }

    private void showRefreshing() {
        swipeLayout.setRefreshing(true);
        // Disabling the layout during a load stops a second pull from sending another request;
        // hideRefreshing enables it again.
        swipeLayout.setEnabled(false);
    }

    private void hideRefreshing() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setEnabled(true);
    }

    @Event(R.id.iv_right_more)
    private void onRightMoreClickListener(View view) {
        // The dialog is built once with the share data known at the first tap; each later open
        // updates only its favorite state and listener from ownerId and favorited.
        if (moreDialog == null)
            moreDialog = new ShareDialog(this, shareModel);
        moreDialog.showFavoriteLayout();
        moreDialog.updateFavoriteState(ownerId, favorited);
        moreDialog.setOnFavoriteListener(moreMenuListener);
        moreDialog.show();
    }

    /**
     * 作者删除帖子，其他用户收藏或取消收藏
     */
    private MoreMenuListener moreMenuListener = new MoreMenuListener() {

        // Called from the share dialog. A logged-in author gets a delete confirmation, any other
        // logged-in user toggles the favorite according to favorited, and a user who is not logged
        // in is sent to the login screen with request code 20.
        @Override
        public void onClick() {
            if (HezubaApplication.getInstance().isLogin()) {
                if (ownerId.equals(FilterCache.getUserInfo().getId())) {
                    showDeleteTopicDialog();
                } else {
                    if (favorited) {
                        cancelCollect();
                    } else {
                        collectTopic();
                    }
                }
            } else {
                launchActivityForResult(LoginActivity.class, "login_page",
                        20);
            }
        }

    };

    /**
     * Callback handed to the share dialog for its favorite entry; this activity turns it into a
     * delete or a favorite action.
     */
    public interface MoreMenuListener {
        void onClick();
    }

    /**
     * Callback the adapter uses for reply rows, passing the reply's id and its author's name.
     */
    public interface ItemClickListener {
        void onClick(View view, String replyId, String userName);
    }

    @Event(R.id.btn_send)
    private void onSendReplyClickListener(View view) {
        // The keyboard is hidden before any check. Sending needs a login, non-blank trimmed text
        // and circle membership; without membership the text is held by the join dialog and sent
        // once joining succeeds, and text of only spaces just shows a toast.
        hideSoftInput();
        if (HezubaApplication.getInstance().isLogin()) {
            String reply = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(reply)) {
                if (joined) {
                    showProgressDialog(getString(R.string.tips_reply_ing));
                    sendReply(reply, replyId);
                } else {
                    showJoinDialog(reply);
                }
            } else {
                ToastUtils.showShort(getString(R.string.tips_null));
            }
        } else {
            launchActivityForResult(LoginActivity.class,
                    "login_page", 20);
        }
    }

    /**
     * Asks the user to join the circle; confirming calls joinCircle with the pending text, and
     * cancelling drops it without sending.
     */
    protected void showJoinDialog(final String reply) {
        DialogUtils.showConfirmDialog(this, R.string.common_prompt,
                R.string.roommate_confirm_joined, R.string.tips_join,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                joinCircle(reply);
            }
        }, R.string.common_cancel, null, true);
    }

    /**
     * Asks for confirmation before deleting; the id comes from the tapped row.
     */
    private void showDeleteReplyDialog(final String replyId) {
        DialogUtils.showConfirmDialog(this, R.string.common_prompt, R.string.roommate_confirm_delete_repyle, R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteReply(replyId);
            }
        }, R.string.common_cancel, null, true);
    }

    /**
     * Asks for confirmation before deleting the whole topic.
     */
    private void showDeleteTopicDialog() {
        DialogUtils.showConfirmDialog(this, R.string.common_prompt, R.string.roommate_confirm_delete_topic, R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteTopic();
            }
        }, R.string.common_cancel, null, true);
    }

    /**
     * Joins the circle taken from the detail response. Only when the server answers code 0 with a
     * true value does it save true under the "refresh" preference key, mark joined so later sends
     * skip the dialog, and send the pending reply; otherwise nothing is sent.
     */
    private void joinCircle(final String reply) {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_JOIN_URL);
        params.addBodyParameter("circleId", circleId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String response) {
                SuccessBooleanModel successModel = GsonHelper.parseModel(response, SuccessBooleanModel.class);
                if (successModel != null) {
                    if (successModel.getErrorCode() == 0) {
                        if (successModel.isValue()) {
                            UserPrefs.saveBoolean("refresh", true);
                            joined = true;
                            showProgressDialog(getString(R.string.tips_reply_ing));
                            // Uses the replyId field as it stands when the join answer arrives, so
                            // a reply target chosen before sending is kept.
                            sendReply(reply, replyId);
                        }
                    } else if (successModel.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "join circle error +" + ex);
            }
        });
    }

    /**
     * Deletes one reply. On success the whole screen is reloaded from offset 0 instead of removing
     * a single row; a false value, code 1000 or code 4 each give their own toast or logout.
     */
    private void deleteReply(String replyId) {
        final RequestParams params = HttpRequestHelper
                .createRequestParams(ApiUrls.CIRCLE_TOPIC_REPLY_DELETE_URL);
        params.addBodyParameter("replyId", replyId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String success) {
                LogUtils.println(success);
                SuccessBooleanModel model = GsonHelper.parseModel(success, SuccessBooleanModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        if (model.isValue()) {
                            ToastUtils.showShort("删除成功");
                            offset = 0;
                            loadTopicDetail();
                        } else {
                            ToastUtils.showShort("删除失败");
                        }
                    } else if (model.getErrorCode() == 1000) {
                        ToastUtils.showShort("没有权限删除");
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    /**
     * Deletes the topic; on code 0 it sets result code 101 for the caller and closes. Other codes
     * show nothing, and only a network failure shows a toast.
     */
    private void deleteTopic() {
        final RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_TOPIC_DELETE_URL);
        params.addBodyParameter("id", topicId);
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String success) {
                LogUtils.logWtf(TAG, success);
                SuccessBooleanModel model = GsonHelper.parseModel(success, SuccessBooleanModel.class);
                if (model != null && model.getErrorCode() == 0) {
                    ToastUtils.showShort("删除成功");
                    TopicActivity.this.setResult(101);
                    TopicActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort("删除失败");
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    /**
     * Posts the text to the topic and adds replyId only when it is non-empty, so a null or empty
     * target posts a top-level reply. On code 0 it reloads replies and resets the input, the
     * target and the hint.
     */
    private void sendReply(String reply, String replyId) {
        final RequestParams params = HttpRequestHelper
                .createRequestParams(ApiUrls.CIRCLE_TOPIC_REPLY_PUBLISH_URL);
        params.addBodyParameter("content", reply);
        params.addBodyParameter("topicId", topicId);
        if (!TextUtils.isEmpty(replyId)) {
            params.addBodyParameter("replyId", replyId);
        }

        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String success) {
                LogUtils.println(success);
                SimpleModel model = GsonHelper.parseModel(success, SimpleModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        // The request starts from the stored offset, so the new reply shows only
                        // if the server returns it in that page.
                        TopicActivity.this.loadReplies();
                        editText.setText("");
                        TopicActivity.this.replyId = null;
                        editText.setHint(R.string.common_replay);
                    } else if (model.getErrorCode() == 1000) {
                        ToastUtils.showShort("未关注无法回复");
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
                // Reached for every response, including one that cannot be parsed; onError
                // dismisses the dialog too, so it never stays up.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    /**
     * Adds the topic to the user's favorites, sending typeId "5" with the topic id; favorited
     * becomes true only when the server answers code 0 with a true value.
     */
    private void collectTopic() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.USER_FAVORITE_URL);
        params.addBodyParameter("typeValueId", topicId);
        params.addBodyParameter("typeId", "5");
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String response) {
                SuccessBooleanModel successModel = GsonHelper.parseModel(response, SuccessBooleanModel.class);
                if (successModel != null) {
                    if (successModel.getErrorCode() == 0) {
                        if (successModel.isValue()) {
                            setFavorite(true);
                            ToastUtils.showShort(getString(R.string.common_collection_tips));
                        } else {
                            ToastUtils.showShort(getString(R.string.common_collection_failed));
                        }
                    } else if (successModel.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    /**
     * Removes the favorite through the unfavorite URL with the same parameters; favorited becomes
     * false only on code 0 with a true value, so a failed request leaves the menu showing the old
     * state.
     */
    private void cancelCollect() {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.USER_DEFAVORITE_URL);
        params.addBodyParameter("typeValueId", topicId);
        params.addBodyParameter("typeId", "5");
        HttpUtil.post(params, new LoggingProgressCallback<String>() {

            @Override
            public void onSuccess(String response) {
                SuccessBooleanModel model = GsonHelper.parseModel(response, SuccessBooleanModel.class);
                if (model != null) {
                    if (model.getErrorCode() == 0) {
                        if (model.isValue()) {
                            setFavorite(false);
                            ToastUtils.showShort(getString(R.string.common_cancel_collection_tips));
                        } else {
                            ToastUtils.showShort(getString(R.string.common_cancel_collection_failed));
                        }
                    } else if (model.getErrorCode() == 4) {
                        HezubaApplication.getInstance().logout();
                        ToastUtils.showLong(getString(R.string.error_login_status_fail));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, ex.toString());
            }
        });
    }

    private void setFavorite(boolean favorite) {
        // Only updates the field; the share dialog gets the new value the next time the menu
        // opens.
        this.favorited = favorite;
    }


    private void showProgress() {
        // Shows the spinner layout and hides the list; showContent does the reverse.
        progressLayout.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        progressLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
    }

    protected void showLoadingFooter() {
        // The loading state is set only when the footer still allows loading and the adapter
        // already has rows, so an empty list never shows a loading footer.
        if (footerView != null && footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    protected void hideFooter() {
        // Called when a detail or reply response succeeds and when a refresh starts.
        if (footerView != null) {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to UMShareAPI so the share SDK can finish flows that come back
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
