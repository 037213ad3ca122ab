/*
 * Shows topic entries, each a CircleModel, as RecyclerView cards. Each card shows the topic title,
 * the name and icon of its parent circle, a reply count and a formatted publish time. setTopics
 * and addTopics share one insertion path that picks between a targeted insert and a full refresh.
 * Item clicks report the holder's current layout position to an optional listener.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.CircleModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TopicAdapter2 extends RecyclerView.Adapter {

    private static final String TAG = TopicAdapter2.class.getSimpleName();

    /**
     * Starts as an empty list. The list constructor stores the caller's list itself, so later
     * setTopics or removeTopic calls change that list.
     */
    private List<CircleModel> topics = new ArrayList<>();
    private OnItemClickListener listener;

    private Context context;

    private DecimalFormat numberFormat = new DecimalFormat("#.##");

    class TopicHolder extends RecyclerView.ViewHolder {
        LinearLayout infoLayout;
        RelativeLayout baseLayout;
        ImageView picView;
        TextView topicTitleView;
        TextView circleTitleView;
        TextView replyCountView;
        TextView replyTimeView;

        public TopicHolder(View itemView) {
            super(itemView);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.info_layout);
            baseLayout = (RelativeLayout) itemView.findViewById(R.id.base_layout);
            picView = (ImageView) itemView.findViewById(R.id.iv_house_pic);
            topicTitleView = (TextView) itemView.findViewById(R.id.tv_topic_title);
            circleTitleView = (TextView) itemView.findViewById(R.id.tv_ciclr_title);
            replyCountView = (TextView) itemView.findViewById(R.id.tv_replay_count);
            replyTimeView = (TextView) itemView.findViewById(R.id.tv_replay_time);
        }
    }

    public TopicAdapter2() {
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindTopic((TopicHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TopicAdapter2(List<CircleModel> topics) {
        this.topics = topics;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TopicHolder createHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent each time a holder is created.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TopicHolder holder = new TopicHolder(
                inflater.inflate(
                        R.layout.recyclerview_item_circle_topic,
                        parent, false
                )
        );
        return holder;
    }

    public void bindTopic(final TopicHolder holder, int position) {
        CircleModel topic = topics.get(position);
        holder.topicTitleView.setText(topic.getTitle());

        CircleModel circle = topic.getCircle();
        // Every topic must carry a non-null parent circle, which supplies both the name and the
        // icon.
        holder.circleTitleView.setText(circle.getName());

        // An empty reply number is shown as "0" rather than blank.
        if (!StringUtil.isEmpty(topic.getReplyNum())) {
            holder.replyCountView.setText("" + topic.getReplyNum());
        } else {
            holder.replyCountView.setText("0");
        }


        if (!StringUtil.isEmpty(topic.getPublishTime())) {
            String formatbTime = DateUtil.formatPublishTime(topic.getPublishTime());
            holder.replyTimeView.setText(formatbTime);
        } else {
            holder.replyTimeView.setText("");
        }

        ImageUtil.display(holder.picView, circle.getIconUrl());

        // A listener is attached only if it was set before this row was bound. The position is
        // read when the click happens, so later removals do not send a stale index.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public void setTopics(List<CircleModel> topics) {
        // Copies the input before clearing, so passing this adapter's own list does not empty the
        // source. addTopics then starts at size 0 and does a full refresh.
        List<CircleModel> newTopics = new ArrayList<>(topics);
        this.topics.clear();
        addTopics(newTopics);
    }

    public void addTopics(List<CircleModel> topics) {
        int startPosition = this.topics.size();
        int itemCount = topics.size();
        this.topics.addAll(topics);
        // For example, 10 existing topics plus 5 new ones give notifyItemRangeInserted(10, 5).
        if (startPosition > 0 && itemCount > 0) {
            notifyItemRangeInserted(startPosition, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    public void removeTopic(int position) {
        // An out-of-range position throws from List.remove before any notification is sent.
        topics.remove(position);
        notifyItemRemoved(position);
    }
}
