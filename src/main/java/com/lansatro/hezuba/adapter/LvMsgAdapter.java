/*
 * Fills a ListView with reply rows, each showing the replier's circular avatar, nickname,
 * formatted reply time and comment text from the LvMsgModel at that position. getView inflates a
 * row once, caches its child views in a ViewHolder kept as the view tag, and reuses both when the
 * row is recycled. The list is held by reference, and setList replaces it without refreshing the
 * ListView.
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
import com.lansatro.hezuba.model.LvMsgModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class LvMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    List<LvMsgModel> infos = new ArrayList<>();

    public LvMsgAdapter() {
        // The context field is still null when this runs, so this constructor leaves the inflater
        // null and getView creates it from the parent's context on first use.
        inflater = context == null ? null : LayoutInflater.from(context);
    }

    public LvMsgAdapter(Context context, List<LvMsgModel> infos) {
        inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    public void setList(List<LvMsgModel> infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.layout_hezu_item_reply, null);
            holder = new ViewHolder();
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvUserTime = (TextView) convertView.findViewById(R.id.tv_user_time);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.ivUserPic = (ImageView) convertView.findViewById(R.id.iv_user_pic);
            holder.tvUserReply = (TextView) convertView.findViewById(R.id.tv_user_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LvMsgModel msgInfo = infos.get(position);
        ImageUtil.displayImage2Circle(holder.ivUserPic,msgInfo.getAvatar());
        holder.tvUserName.setText(msgInfo.getNickname());
        // replyTime must be a numeric string; Long.parseLong throws on anything else before the
        // comment text is set.
        holder.tvUserTime.setText(DateUtil.getTime((Long.parseLong(msgInfo.getReplyTime()))));
        holder.tvComment.setText(msgInfo.getContent());

        return convertView;
    }

    public static class ViewHolder {
        TextView tvUserReply,tvComment, tvUserName, tvUserTime;
        ImageView ivUserPic;
    }
}
