/*
 * Shows a list of TopicModel entries, each with title, author nickname, reply count, last reply
 * time, avatar and an optional picture grid. setTopics replaces the list and refreshes the view.
 * getView builds a holder once per row and reuses it through the view tag. Tapping a row, or
 * lifting a finger on its picture grid, opens the topic detail screen for that topic's id. The
 * nested grid gets a new TopicPicAdapter2 on every bind.
 */
package com.lansatro.hezuba.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.TopicModel;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

public class CircleTopicAdapter extends BaseAdapter {

    public static final String TAG = CircleTopicAdapter.class.getSimpleName();

    /**
     * Null until setTopics is called; getCount then reports 0, so getView is not reached with a
     * null list.
     */
    private List<TopicModel> topics;

    public void setTopics(List<TopicModel> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics == null ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click and touch listeners below capture this row's topic.
        final TopicModel topic = topics.get(position);
        CircleTopicViewHolder holder;
        if (convertView == null) {
            holder = new CircleTopicViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_topic_layout, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.tv_topic_title);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_topic_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_topic_time);
            holder.replyNum = (TextView) convertView.findViewById(R.id.tv_topic_reply_num);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_topic_avatar);
            holder.picGrid = (GridView) convertView.findViewById(R.id.gv_topic_pic);
            holder.bottomLine = convertView.findViewById(R.id.grid_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (CircleTopicViewHolder) convertView.getTag();
        }

        holder.title.setText(topic.getTitle());
        holder.nickname.setText(topic.getUser().getNickname());
        holder.replyNum.setText(topic.getReplyNum());
        holder.time.setText(DateUtil.formatTime(topic.getLastReplyTime()));
        // An empty avatar shows the default avatar.
        if (!TextUtils.isEmpty(topic.getUser().getAvatar())) {
            ImageUtil.display(holder.avatar, topic.getUser().getAvatar());
        } else {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        // A null or empty picture list hides both the grid and its bottom line. Both are set in
        // each branch so a recycled row never keeps the previous topic's state.
        if (topic.getPic() != null && topic.getPic().size() > 0) {
            holder.picGrid.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            // A fresh adapter per bind replaces the one a recycled row held for the previous
            // topic. The URLs are set after attaching, and setPicUrls then notifies the grid.
            TopicPicAdapter2 adapter = new TopicPicAdapter2();
            holder.picGrid.setAdapter(adapter);
            adapter.setPicUrls(topic.getPic());
        } else {
            holder.picGrid.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that a recycled row opens the topic it
        // currently shows, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleNavigator.openTopicDetail(v.getContext(), topic.getId());
            }
        });
        // Returning true consumes every touch event, so the grid's own cells never react to
        // touches. Only ACTION_UP navigates, so a full press-and-release anywhere on the grid,
        // including one that moves in between, opens the detail screen once.
        holder.picGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CircleNavigator.openTopicDetail(v.getContext(), topic.getId());
                }
                return true;
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public class CircleTopicViewHolder {
        public TextView title;
        public TextView nickname;
        public TextView time;
        public TextView replyNum;
        public ImageView avatar;
        public GridView picGrid;
        public View bottomLine;
    }
}
