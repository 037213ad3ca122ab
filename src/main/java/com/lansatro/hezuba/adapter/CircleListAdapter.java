/*
 * Lists circles in a RecyclerView. Each row binds a CircleModel's icon, name and last topic title,
 * plus a join or quit button, and tapping the card opens the circle through CircleNavigator. The
 * button checks UserPrefs first: logged-out users go to LoginActivity with "login_page" set to 20,
 * and logged-in users trigger a POST to the join or quit endpoint. When the reply parses with
 * error code 0 and a true value, the joined flag is updated on every model with that id. The list
 * then redraws and a local "MY_CIRCLE_DATA_NOTIFY" broadcast is sent. Errors are only logged.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.model.SuccessBooleanModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class CircleListAdapter extends RecyclerView.Adapter {

    public static final String TAG = CircleListAdapter.class.getSimpleName();

    private Context context;
    /**
     * Starts empty, so replaceCircles and appendCircles can change it before any setCircles call.
     * After setCircles, those methods change the caller's list directly.
     */
    private List<CircleModel> circles = new ArrayList<CircleModel>();

    public CircleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the caller's list by reference and redraws everything; getItemCount treats null as
     * empty.
     */
    public void setCircles(List<CircleModel> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    /**
     * Because the list is cleared first, appendCircles sees an old size of zero and falls back to
     * a full notifyDataSetChanged.
     */
    public void replaceCircles(List<CircleModel> circles) {
        this.circles.clear();
        appendCircles(circles);
    }

    /**
     * A range insert is used only when both the old size and the added size are positive. For
     * example, 10 existing plus 5 new notifies inserts at positions 10 to 14, while an empty list
     * or an empty batch redraws everything.
     */
    public void appendCircles(List<CircleModel> circles) {
        int oldSize = this.circles.size();
        int newSize = circles.size();
        this.circles.addAll(circles);
        if (oldSize > 0 && newSize > 0)
            this.notifyItemRangeInserted(oldSize, newSize);
        else
            this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCircleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCircle((CircleViewHolder) holder, position);
    }


    /**
     * Inflates with the parent but without attaching, so RecyclerView can size the row from the
     * parent's layout params.
     */
    public CircleViewHolder createCircleViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quanzi_layout, parent, false);
        return new CircleViewHolder(v);
    }

    /**
     * Each field is set in both branches because recycled holders still carry values from the
     * previous circle.
     */
    public void bindCircle(final CircleViewHolder holder, final int position) {
        final CircleModel circle = circles.get(position);

        if (!TextUtils.isEmpty(circle.getIconUrl())) {
            ImageUtil.display(holder.iconImage, circle.getIconUrl());
        } else {
            holder.iconImage.setImageDrawable(null);
        }

        if (!TextUtils.isEmpty(circle.getName())) {
            holder.titleText.setText(circle.getName());
        } else {
            holder.titleText.setText("");
        }

        // The content line shows the latest topic's title, or stays blank when there is none.
        if (circle.getLastTopic() != null) {
            holder.contentText.setText(circle.getLastTopic().getTitle());
        } else {
            holder.contentText.setText("");
        }

        if (circle.isJoined()) {
            holder.plusImage.setImageResource(R.drawable.quan_list_del);
        } else {
            holder.plusImage.setImageResource(R.drawable.quan_list_add);
        }

        // The listener captures this circle at bind time, but reads its joined flag only when
        // tapped, so it sees any change made by setJoinedById.
        holder.plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserPrefs.isLoggedIn()) {
                    if (circle.isJoined()) {
                        quitCircle(position, circle.getId(), holder.plusImage);
                    } else {
                        joinCircle(position, circle.getId(), holder.plusImage);
                    }
                } else {
                    startActivityWithIntExtra(LoginActivity.class, "login_page", 20);
                }
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleNavigator.openCircle(v.getContext(), circle.getId());
            }
        });
    }

    /**
     * Sends circleId as a body parameter to CIRCLE_JOIN_URL. On success the icon is changed on the
     * captured view, and the full redraw then rebinds the row from the updated model.
     */
    private void joinCircle(final int position, final String circleId, final ImageView plusImage) {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_JOIN_URL);
        params.addBodyParameter("circleId", circleId);

        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SuccessBooleanModel model = GsonHelper.parseModel(result, SuccessBooleanModel.class);
                // A null parse result, a non-zero error code or a false value leaves the row
                // unchanged and shows nothing.
                if (model != null && model.getErrorCode() == 0 && model.isValue()) {
                    setJoinedById(circleId, true);
                    plusImage.setImageResource(R.drawable.quan_list_del);
                    notifyDataSetChanged();
                    // 更新我的圈子
                    sendCircleDataChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "join circle error +" + ex);
            }
        });
    }

    /**
     * Works like joinCircle but against CIRCLE_QUIT_URL, clearing the joined flag and switching
     * back to the add icon.
     */
    private void quitCircle(final int position, final String circleId, final ImageView plusImage) {
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_QUIT_URL);
        params.addBodyParameter("circleId", circleId);

        HttpUtil.post(params, new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SuccessBooleanModel model = GsonHelper.parseModel(result, SuccessBooleanModel.class);
                if (model != null && model.getErrorCode() == 0 && model.isValue()) {
                    setJoinedById(circleId, false);
                    plusImage.setImageResource(R.drawable.quan_list_add);
                    notifyDataSetChanged();
                    // 更新我的圈子
                    sendCircleDataChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logVerbose(TAG, "quit circle error +" + ex);
            }
        });
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered for this action inside the
     * app process get it.
     */
    private void sendCircleDataChanged() {
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(HezubaApplication.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Matches ids with TextUtils.equals, so all duplicate entries of one circle change together,
     * and a null id matches only a null id.
     */
    private void setJoinedById(String circleId, boolean joined) {
        for (CircleModel c : circles) {
            if (TextUtils.equals(c.getId(), circleId)) {
                c.setJoined(joined);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, for the case where setCircles was given null.
        return circles == null ? 0 : circles.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder {
        //整体布局
        private CardView cardView;
        //头像
        private ImageView iconImage;
        //标题
        private TextView titleText;
        //内容
        private TextView contentText;
        //加号
        private RelativeLayout plusLayout;
        private ImageView plusImage;

        public CircleViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.item_quanzi_view);
            iconImage = (ImageView) v.findViewById(R.id.iv_quanzi_icon);
            plusImage = (ImageView) v.findViewById(R.id.iv_quanzi_plus);
            titleText = (TextView) v.findViewById(R.id.tv_quanzi_title);
            contentText = (TextView) v.findViewById(R.id.tv_quanzi_content);
            plusLayout = (RelativeLayout) v.findViewById(R.id.layout_plus);
        }
    }

    /**
     * Builds an explicit intent carrying one int extra and starts it from the context given to the
     * constructor.
     */
    protected void startActivityWithIntExtra(Class<?> targetActivity, String key, int value) {
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }
}
