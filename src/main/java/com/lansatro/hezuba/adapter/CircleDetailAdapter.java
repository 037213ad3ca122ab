/*
 * Feeds a RecyclerView with a mixed list of circle-detail rows: a circle-info header, pinned top
 * posts and topic posts, each picked by the model's item type. replaceItems and appendItems fill
 * one backing list. getItemViewType reads the type from each model, so onCreateViewHolder inflates
 * the matching layout and onBindViewHolder hands the row to that type's bind method. Clicks leave
 * the adapter through the two CircleActivity listeners or through CircleNavigator. A join click
 * from a user who is not logged in opens LoginActivity instead.
 */
package com.lansatro.hezuba.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.CircleDetailModel;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.LoginActivity;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = CircleDetailAdapter.class.getSimpleName();

    /**
     * These values must equal what CircleDetailModel.getItemType returns, because the same number
     * picks both the layout in onCreateViewHolder and the bind method in onBindViewHolder.
     */
    public static final int TYPE_CIRCLE_INFO = 0;
    public static final int TYPE_TOP_CIRCLE = 1;
    public static final int TYPE_TOPIC = 2;
    /**
     * The adapter owns this list and never replaces the reference; replaceItems clears it in place
     * and appendItems adds to it.
     */
    private List<CircleDetailModel> items = new ArrayList<>();
    private CircleActivity.OnJoinToggleListener joinListener;
    private CircleActivity.OnTopicClickListener itemClickListener;
    public CircleDetailAdapter(CircleActivity.OnJoinToggleListener joinListener,
                               CircleActivity.OnTopicClickListener itemClickListener) {
        this.joinListener = joinListener;
        this.itemClickListener = itemClickListener;
    }

    /**
     * After the clear the list is empty, so appendItems sees positionStart 0 and takes the
     * full-refresh branch, which also drops the rows that were removed.
     */
    public void replaceItems(List<CircleDetailModel> items) {
        this.items.clear();
        appendItems(items);
    }

    public void appendItems(List<CircleDetailModel> newItems) {
        int positionStart = this.items.size();
        int itemCount = newItems.size();
        this.items.addAll(newItems);
        // Only a non-empty batch added after existing rows gets a ranged insert: 10 rows plus 5
        // new gives notifyItemRangeInserted(10, 5). The first batch, or an empty one, triggers
        // notifyDataSetChanged. A null newItems throws at size().
        if (positionStart > 0 && itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only the three known view types get a holder; for any other value this method returns
        // null.
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_CIRCLE_INFO) {
            View view = inflater.inflate(R.layout.item_circle_info_layout, parent, false);
            vh = new CircleViewHolder(view);
        } else if (viewType == TYPE_TOP_CIRCLE) {
            View view = inflater.inflate(R.layout.item_top_circle_layout, parent, false);
            vh = new TopViewHolder(view);
        } else if (viewType == TYPE_TOPIC) {
            View view = inflater.inflate(R.layout.item_circle_topic_layout, parent, false);
            vh = new TopicViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CircleDetailModel mModel = this.items.get(position);
        if (mModel != null) {
            // The switch uses the same getItemType value that getItemViewType returned, so each
            // bind method's cast matches the holder created for that position.
            switch (mModel.getItemType()) {
                case TYPE_CIRCLE_INFO:
                    bindCircleItem(mModel, holder, position);
                    break;
                case TYPE_TOP_CIRCLE:
                    bindTopItem(mModel, holder, position);
                    break;
                case TYPE_TOPIC:
                    bindTopicItem(mModel, holder, position);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindTopicItem(final CircleDetailModel model, RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        viewHolder.titleView.setText(model.getTitle());
        viewHolder.nicknameView.setText(model.getUser().getNickname());
        viewHolder.replyNumView.setText(model.getReplyNum());
        // An empty or null reply time clears the text, so a recycled row never keeps the previous
        // topic's time.
        if (!TextUtils.isEmpty(model.getLastReplyTime()))
            viewHolder.timeView.setText(DateUtil.formatDate(model.getLastReplyTime()));
        else
            viewHolder.timeView.setText("");
        // The grid and its bottom line show only when there is at least one picture; a null or
        // empty list hides both.
        if (model.getPic() != null && model.getPic().size() > 0) {
            viewHolder.picGrid.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
            // A fresh TopicPicAdapter2 is attached on every bind. With 5 pictures, subList(0, 3)
            // passes a view of the first three.
            TopicPicAdapter2 adapter = new TopicPicAdapter2();
            viewHolder.picGrid.setAdapter(adapter);
            // show at most three pictures
            if (model.getPic().size()>3)
                adapter.setPicUrls(model.getPic().subList(0, 3));
            else
                adapter.setPicUrls(model.getPic());
        } else {
            viewHolder.picGrid.setVisibility(View.GONE);
            viewHolder.bottomLine.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so that they capture this row's model; a recycled
        // holder would otherwise report the previous topic's id.
        viewHolder.cardLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onTopicClick(view, model.getId());
            }
        });

        // Returning true consumes every touch on the grid, so single pictures never get their own
        // clicks. Only ACTION_UP reports a click, so a tap on the pictures opens the same topic as
        // a tap on the card.
        viewHolder.picGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    itemClickListener.onTopicClick(view, model.getId());
                }
                return true;
            }
        });
    }

    private void bindTopItem(final CircleDetailModel model, RecyclerView.ViewHolder holder, int position) {
        TopViewHolder viewHolder = (TopViewHolder) holder;
        viewHolder.titleView.setText(model.getTitle());
        viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Top rows don't go through itemClickListener; they open the topic detail directly
                // with the model's id.
                CircleNavigator.openTopicDetail(view.getContext(), model.getId());
            }
        });
    }

    private void bindCircleItem(final CircleDetailModel model, RecyclerView.ViewHolder holder, int position) {
        CircleViewHolder viewHolder = (CircleViewHolder) holder;
        ImageUtil.display(viewHolder.iconView, model.getCircleModel().getIconUrl());
        viewHolder.nameView.setText(model.getCircleModel().getName());
        viewHolder.descView.setText(model.getCircleModel().getDesc());
        // The icon shows the joined state: the remove drawable when joined, the add drawable when
        // not.
        if (model.getCircleModel().isJoined()) {
            viewHolder.plusIcon.setImageResource(R.drawable.quan_list_del);
        } else {
            viewHolder.plusIcon.setImageResource(R.drawable.quan_list_add);
        }
        viewHolder.plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current joined flag is passed so the listener can decide whether to join or
                // leave. Logged-out users go to LoginActivity with the extra "login_page" set to
                // 20.
                if (UserPrefs.isLoggedIn()) {
                    joinListener.onJoinToggle(view, model.getCircleModel().isJoined());
                } else {
                    Intent intent = new Intent(view.getContext(), LoginActivity.class);
                    intent.putExtra("login_page", 20);
                    view.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type from the model, so onCreateViewHolder receives one of the three
        // constants.
        return items.get(position).getItemType();
    }

    /**
     * Each holder looks up its child views once, when its row is inflated; the bind methods only
     * set values on them.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView plusIcon;
        private TextView nameView;
        private TextView descView;
        private RelativeLayout plusLayout;

        public CircleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_quanzi_icon);
            plusIcon = (ImageView) itemView.findViewById(R.id.iv_quanzi_plus);
            nameView = (TextView) itemView.findViewById(R.id.tv_quanzi_title);
            descView = (TextView) itemView.findViewById(R.id.tv_quanzi_content);
            plusLayout = (RelativeLayout) itemView.findViewById(R.id.layout_plus);
        }
    }

    public class TopViewHolder extends RecyclerView.ViewHolder {
        private CardView cardLayout;
        private TextView titleView;

        public TopViewHolder(View itemView) {
            super(itemView);
            cardLayout = (CardView) itemView.findViewById(R.id.layout_item_top);
            titleView = (TextView) itemView.findViewById(R.id.tv_top_title);
        }
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private CardView cardLayout2;
        private TextView titleView;
        private TextView nicknameView;
        private TextView timeView;
        private TextView replyNumView;
        private GridView picGrid;
        private View bottomLine;

        public TopicViewHolder(View itemView) {
            super(itemView);
            cardLayout2 = (CardView) itemView.findViewById(R.id.layout_item_topic);
            titleView = (TextView) itemView.findViewById(R.id.tv_topic_title);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_topic_nickname);
            timeView = (TextView) itemView.findViewById(R.id.tv_topic_time);
            replyNumView = (TextView) itemView.findViewById(R.id.tv_topic_reply_num);
            picGrid = (GridView) itemView.findViewById(R.id.gv_topic_pic);
            bottomLine = itemView.findViewById(R.id.grid_bottom_line);
        }
    }
}
