/*
 * Adapts a list of comment models into list rows that show the commenter's avatar, nickname,
 * formatted reply time and text, plus the quoted comment being replied to when there is one. The
 * adapter keeps a reference to the caller's list rather than a copy. setComments swaps that list
 * and redraws, and refresh redraws after the caller has changed the list in place. Each row's
 * child views are looked up once and cached in a ReplyViewHolder stored as the row's tag, so
 * recycled rows skip the lookups.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.LocalCommentModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before any list is supplied; a null list passed later
     * also counts as 0.
     */
    List<LocalCommentModel> comments = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public CommentReplyAdapter() {
        // With no context argument, the application instance supplies the context used for
        // inflating rows.
        this.context = HezubaApplication.getInstance();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Use after changing the list obtained through the constructor or setComments in place, since
     * the adapter holds that same list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public CommentReplyAdapter(Context context, List<LocalCommentModel> comments) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    public void setComments(List<LocalCommentModel> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReplyViewHolder viewHolder = null;
        // A null view means the list has no recycled row to reuse, so a new row is inflated and
        // its holder built; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_hezu_item_reply, null);
            viewHolder = new ReplyViewHolder();
            viewHolder.contentView = (TextView) view.findViewById(R.id.tv_comment);
            viewHolder.timeView = (TextView) view.findViewById(R.id.tv_user_time);
            viewHolder.nicknameView = (TextView) view.findViewById(R.id.tv_user_name);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.iv_user_pic);
            viewHolder.replyView = (TextView) view.findViewById(R.id.tv_user_reply);
            viewHolder.originView = (TextView) view.findViewById(R.id.tv_origin_comment);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ReplyViewHolder) view.getTag();
        }

        // Reads the list directly, so the position must be below the current list size.
        LocalCommentModel model = comments.get(i);
        ImageUtil.display(viewHolder.avatarView, model.getAvatar());
        viewHolder.nicknameView.setText(model.getNickname());
        viewHolder.timeView.setText(DateUtil.formatTime(model.getReplyTime()));
        viewHolder.contentView.setText(model.getContent());
        LocalCommentModel reply = model.getReply();
        if (reply != null) {
            // The quote joins the replied-to nickname and text with a full-width colon; nickname
            // "A" and content "hi" give "A：hi".
            String content = reply.getNickname() + "：" + reply.getContent();
            viewHolder.originView.setText(content);
            viewHolder.originView.setVisibility(View.VISIBLE);
        } else {
            // Hiding is required because a recycled row may still show the previous row's quote.
            viewHolder.originView.setVisibility(View.GONE);
        }
        return view;
    }

    public static class ReplyViewHolder {
        private TextView contentView;
        private TextView timeView;
        private TextView nicknameView;
        private ImageView avatarView;
        private TextView replyView;
        private TextView originView;
    }
}
