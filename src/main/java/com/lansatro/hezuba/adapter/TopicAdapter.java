/*
 * Backs a list of pinned circle topics, showing each topic's title. setTopics swaps in the list
 * and refreshes. getView reuses recycled views through a holder kept in the view's tag, and on
 * every call attaches a click handler that shows a short toast.
 */
package com.lansatro.hezuba.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.TopicModel;
import com.lansatro.hezuba.utils.ToastUtils;

import java.util.List;

/**
 * 圈子动态置顶工具栏Adapter
 */

public class TopicAdapter extends BaseAdapter {

    public static final String TAG = TopicAdapter.class.getSimpleName();

    private List<TopicModel> topics;

    public void setTopics(List<TopicModel> topics){
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers cannot fetch a TopicModel through the adapter; getView reads
        // topics directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_circle_layout, null, false);
            holder = new TopicViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_top_title);
            convertView.setTag(holder);
        }else{
            holder = (TopicViewHolder) convertView.getTag();
        }

        // topics is non-null here because getCount reports zero rows while it is null.
        TopicModel topic = topics.get(position);
        holder.titleView.setText(topic.getTitle());
        // Each bind replaces the view's previous click listener, so recycled rows never stack
        // handlers.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("去主题详情");
            }
        });
        return convertView;
    }

    public class TopicViewHolder{

        public TextView titleView;
    }
}
