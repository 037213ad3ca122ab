/*
 * Binds a list of DbMsgModel comments to rows of layout_hezu_item_comment, showing each avatar as
 * a circle plus the nickname, the formatted reply time and the content. getView inflates and tags
 * a ViewHolder for new rows and reads it back from the tag for recycled ones. setList only swaps
 * the list reference, so the rows change after notifyDataSetChanged.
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
import com.lansatro.hezuba.model.DbMsgModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DbMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Here context is always null, so inflater stays null and getView later creates it from the
     * parent's context.
     */
    public DbMsgAdapter() {
        inflater = context == null ? null : LayoutInflater.from(context);
    }
    List<DbMsgModel> infos = new ArrayList<>();

    public DbMsgAdapter(Context context, List<DbMsgModel> infos) {
        super();
        inflater = LayoutInflater.from(context);

        this.infos = infos;
    }

    public void setList(List<DbMsgModel> infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return infos == null ? 0 : infos.size();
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
        ViewHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.layout_hezu_item_comment, null);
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
        DbMsgModel msgInfo = infos.get(position);
        ImageUtil.displayImage2Circle(holder.ivUserPic,msgInfo.getAvatar());
        holder.tvUserName.setText(msgInfo.getNickname());
        // replyTime is a numeric string turned into a long for DateUtil; a null or non-numeric
        // value makes parseLong throw NumberFormatException.
        holder.tvUserTime.setText(DateUtil.getTime(Long.parseLong(msgInfo.getReplyTime())));
        holder.tvComment.setText(msgInfo.getContent());
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row is rebound without new lookups.
     */
    public static class ViewHolder {
        ImageView ivUserPic;
        TextView tvUserName;
        TextView tvUserTime;
        TextView tvComment;
        TextView tvUserReply;

    }
}
