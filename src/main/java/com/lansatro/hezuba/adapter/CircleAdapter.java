/*
 * Renders a mixed RecyclerView list in which each CircleModel's getItemType chooses the row: a "my
 * circles" count header, a recommended header, an add-more card, or a circle card. Callers fill
 * the list through setCircles, replaceCircles or appendCircles, and each one triggers the matching
 * change notification. Tapping a circle card opens that circle. Its plus button either posts a
 * join request or, when the user is logged out, opens the login screen. Only a confirmed join
 * reaches the OnCircleJoinedListener. The add-more card moves the ViewPager and TabLayout to page
 * 1.
 */
package com.lansatro.hezuba.adapter;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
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
import com.lansatro.hezuba.qupai.AppGlobal;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.model.SuccessBooleanModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.ui.fragment.MyCircleFragment;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 圈子列表适配器
 */
public class CircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = CircleAdapter.class.getSimpleName();

    /**
     * Row kinds stored on each CircleModel. getItemViewType passes an item's value to RecyclerView
     * unchanged, so onCreateViewHolder and onBindViewHolder branch on the same number, and the
     * holder casts in the bind methods depend on that match.
     */
    public static final int TYPE_MY_CIRCLE_TAG = 0;
    public static final int TYPE_RECOMMEND_TAG = 1;
    public static final int TYPE_ADD_MORE = 2;
    public static final int TYPE_CIRCLE = 3;

    /**
     * Held only so the add-more card can switch the pager and its tab strip to the next page.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Receives the circle after the server confirms a join; the adapter itself never marks the
     * model as joined.
     */
    private MyCircleFragment.OnCircleJoinedListener listener;
    private List<CircleModel> circles = new ArrayList<>();

    public CircleAdapter(ViewPager viewPager, TabLayout tabLayout, MyCircleFragment.OnCircleJoinedListener listener) {
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later replaceCircles or appendCircles
     * calls change that same list.
     */
    public void setCircles(List<CircleModel> circles) {
        this.circles = circles;
        notifyDataSetChanged();
    }

    /**
     * Clearing first leaves appendCircles with a start index of 0, so a replacement always ends in
     * a full notifyDataSetChanged.
     */
    public void replaceCircles(List<CircleModel> users) {
        circles.clear();
        appendCircles(users);
    }

    /**
     * A targeted insert is used only when rows already existed and new ones arrived. For example,
     * 5 rows plus 3 new ones give notifyItemRangeInserted(5, 3), while appending to an empty list
     * falls back to a full refresh.
     */
    public void appendCircles(List<CircleModel> queryUser) {
        int fromIndex = circles.size(); // 原来数组的末尾
        int amount = queryUser.size(); // 新增数量
        circles.addAll(queryUser);
        if (fromIndex > 0 && amount > 0) {
            notifyItemRangeInserted(fromIndex, amount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType outside the four constants leaves holder null.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MY_CIRCLE_TAG) {
            View view = inflater.inflate(R.layout.item_circle_tag, null);
            holder = new MyCircleCountHolder(view);
        } else if (viewType == TYPE_CIRCLE) {
            View view = inflater.inflate(R.layout.item_quanzi_layout, null);
            holder = new QuanziHolder(view);
        } else if (viewType == TYPE_ADD_MORE) {
            View view = inflater.inflate(R.layout.item_circle_add_more, parent, false);
            holder = new AddMoreHolder(view);
        } else if (viewType == TYPE_RECOMMEND_TAG) {
            // The recommended header reuses the tag layout and holder; only the text set in
            // bindRecommendTitle differs from the count header.
            View view = inflater.inflate(R.layout.item_circle_tag, null);
            holder = new MyCircleCountHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //绑定数据
        CircleModel circle = circles.get(position);
        // Unknown item types bind nothing.
        switch (circle.getItemType()) {
            case TYPE_MY_CIRCLE_TAG:
                bindMyCircleCount(circle, holder, position);
                break;
            case TYPE_RECOMMEND_TAG:
                bindRecommendTitle(circle, holder, position);
                break;
            case TYPE_ADD_MORE:
                bindAddMore(circle, holder, position);
                break;
            case TYPE_CIRCLE:
                bindCircle(circle, holder, position);
                break;
            default:
                break;
        }
    }

    private void bindCircle(final CircleModel circle, RecyclerView.ViewHolder holder, int position) {
        // Every field is written in both branches, because a recycled holder would otherwise keep
        // the previous circle's icon, name or topic.
        QuanziHolder quanziHolder = (QuanziHolder) holder;
        if (!TextUtils.isEmpty(circle.getIconUrl())) {
            ImageUtil.display(quanziHolder.iconView, circle.getIconUrl());
        } else {
            quanziHolder.iconView.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(circle.getName())) {
            quanziHolder.titleView.setText(circle.getName());
        } else {
            quanziHolder.titleView.setText("");
        }
        if (circle.getLastTopic() != null) {
            quanziHolder.contentView.setText(circle.getLastTopic().getTitle());
        } else {
            quanziHolder.contentView.setText("");
        }

        // Joined circles hide the plus icon and drop its listener and clickability, so a recycled
        // holder cannot keep a join action from an earlier row.
        if (circle.isJoined()) {
            quanziHolder.plusView.setVisibility(View.GONE);
            quanziHolder.plusLayout.setOnClickListener(null);
            quanziHolder.plusLayout.setClickable(false);
        } else {
            quanziHolder.plusView.setVisibility(View.VISIBLE);
            quanziHolder.plusView.setImageResource(R.drawable.quan_list_add);
            quanziHolder.plusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A logged-in user sends the join request directly. Otherwise LoginActivity
                    // opens with the extra login_page set to 20, and no join is attempted.
                    if (UserPrefs.isLoggedIn()) {
                        joinCircle(circle);
                    } else {
                        Intent intent = new Intent(
                                v.getContext(),
                                LoginActivity.class
                        );
                        intent.putExtra("login_page", 20);
                        v.getContext().startActivity(intent);
                    }


                }

            });
        }

        // The card opens the circle by id whether or not it has been joined.
        quanziHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleNavigator.openCircle(v.getContext(), circle.getId());
            }
        });
    }

    private void bindAddMore(CircleModel circle, RecyclerView.ViewHolder holder, int position) {
        AddMoreHolder addHolder = (AddMoreHolder) holder;
        addHolder.addMoreCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pager and the tab indicator are moved together to index 1 so the two stay in
                // step.
                viewPager.setCurrentItem(1);
                tabLayout.setScrollPosition(1, 0, true);
            }
        });
    }

    private void bindRecommendTitle(CircleModel circle, RecyclerView.ViewHolder holder, int position) {
        MyCircleCountHolder count = (MyCircleCountHolder) holder;
        count.countView.setText(AppGlobal.getContext().getString(R.string.circle_recommed_circle));
    }

    private void bindMyCircleCount(CircleModel circle, RecyclerView.ViewHolder holder, int position) {
        MyCircleCountHolder count = (MyCircleCountHolder) holder;
        // Joined items are counted across the whole list on every bind, including items of any
        // type. If 3 of 8 items report isJoined, the string resource is formatted with 3.
        List<CircleModel> joinedCircles = new ArrayList<>();
        for (CircleModel c : circles) {
            if (c.isJoined()) {
                joinedCircles.add(c);
            }
        }
        count.countView.setText(
                String.format(
                        AppGlobal.getContext().getString(R.string.roommate_mycircle_count),
                        joinedCircles.size()
                )
        );
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the model's own type value, which feeds onCreateViewHolder's layout choice.
        return circles.get(position).getItemType();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    private void joinCircle(final CircleModel circle) {
        // Posts the circle id as the body parameter circleId. The listener fires only when the
        // reply parses, has error code 0 and its boolean value is true; any other reply leaves the
        // row unchanged.
        RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CIRCLE_JOIN_URL);
        params.addBodyParameter("circleId", circle.getId());

        HttpUtil.post(params,
                new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        SuccessBooleanModel joinModel = GsonHelper.parseModel(result, SuccessBooleanModel.class);
                        if (joinModel != null && joinModel.getErrorCode() == 0 && joinModel.isValue()) {
                            listener.onCircleJoined(circle);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure is only logged, and the plus button stays visible.
                        LogUtils.logVerbose(TAG, "error = " + ex);
                    }
                }
        );
    }

    private void sendRefreshBroadcast() {
        // Sends the local broadcast action MY_CIRCLE_DATA_NOTIFY through the application context's
        // LocalBroadcastManager, so only receivers registered in this process for that action
        // receive it.
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");

        // 发送刷新消息
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(HezubaApplication.getInstance()
                                             .getContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Serves both header types; bindMyCircleCount and bindRecommendTitle decide its text.
     */
    public class MyCircleCountHolder extends RecyclerView.ViewHolder {

        private TextView countView;

        public MyCircleCountHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_mycircle_count);

        }

    }

    public class AddMoreHolder extends RecyclerView.ViewHolder {

        private CardView addMoreCard;

        public AddMoreHolder(View itemView) {
            super(itemView);
            // The add-more click listener is attached to this card view, not to the whole item
            // view.
            addMoreCard = (CardView) itemView.findViewById(R.id.rl_add_more_circle);

        }

    }

    public class QuanziHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView plusView;
        private TextView titleView;
        private TextView contentView;
        private CardView cardView;
        private RelativeLayout plusLayout;

        public QuanziHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_quanzi_icon);
            plusView = (ImageView) itemView.findViewById(R.id.iv_quanzi_plus);
            titleView = (TextView) itemView.findViewById(R.id.tv_quanzi_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_quanzi_content);
            cardView = (CardView) itemView.findViewById(R.id.item_quanzi_view);
            // The plus touch area is the surrounding layout rather than the icon, which makes the
            // tap target larger than the icon.
            plusLayout = (RelativeLayout) itemView.findViewById(R.id.layout_plus);

        }

    }

}
