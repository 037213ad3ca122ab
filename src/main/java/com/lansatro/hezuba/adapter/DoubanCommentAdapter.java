/*
 * Fills a ListView with comment rows showing avatar, nickname, formatted reply time and content.
 * Each row's views are cached in a DoubanCommentViewHolder kept in the view's tag. setComments
 * swaps the list without calling notifyDataSetChanged, so the caller has to trigger the refresh.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.DoubanCommentModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DoubanCommentAdapter extends BaseAdapter {
    List<DoubanCommentModel> comments = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;

    /**
     * context is still null when this runs, so the inflater is not created here; getView creates
     * it from the parent's context on first use.
     */
    public DoubanCommentAdapter() {
        if (this.context != null) {
            this.inflater = LayoutInflater.from(this.context);
        }
    }

    /**
     * Keeps the caller's list by reference.
     */
    public DoubanCommentAdapter(Context context, List<DoubanCommentModel> comments){
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    public void setComments(List<DoubanCommentModel> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (comments == null ? 0 : comments.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoubanCommentViewHolder holder;
        if (convertView == null) {
            // The inflater is created lazily for adapters built with the no-argument constructor.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.layout_hezu_item_comment, null);
            holder = new DoubanCommentViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_user_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_pic);
            holder.replyView = (TextView) convertView.findViewById(R.id.tv_user_reply);
            // The holder goes in the tag so that a recycled convertView skips the findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (DoubanCommentViewHolder) convertView.getTag();
        }
        DoubanCommentModel comment = this.comments.get(position);
        ImageUtil.display(holder.avatarView, comment.getAvatar());
        holder.nameView.setText(comment.getNickname());
        // The reply time is held as a string of milliseconds. Long.parseLong throws
        // NumberFormatException if it is null or not numeric.
        holder.timeView.setText(DateUtil.formatMillis(Long.parseLong(comment.getReplyTime())));
        holder.contentView.setText(comment.getContent());
        return convertView;
    }


    public static class DoubanCommentViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView replyView;
        private TextView contentView;
    }
}
