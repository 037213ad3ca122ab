/*
 * Shows reply comments in a RecyclerView. onCreateViewHolder passes work to inflateViewHolder, and
 * onBindViewHolder passes work to bindComment, which fills avatar, nickname, formatted time and
 * content. replaceComments and appendComments change the backing list in place and pick either a
 * ranged insert or a full refresh.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.LocalCommentModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalCommentAdapter extends RecyclerView.Adapter {

    private List<LocalCommentModel> comments = new ArrayList<>();

    public LocalCommentAdapter(){}
    /**
     * Keeps the caller's list by reference, so replaceComments and appendComments later change
     * that same list. A null list gives zero rows through getItemCount.
     */
    public LocalCommentAdapter(List<LocalCommentModel> coms){
        this.comments = coms;
    }
    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        // Inflates with the application context, but still passes parent with attachToRoot false,
        // so the row gets layout params from the RecyclerView without being attached, which
        // RecyclerView does itself.
        Context appContext = HezubaApplication.getInstance();
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View itemView = inflater.inflate(R.layout.layout_hezu_item_reply, parent, false);
        return new CommentViewHolder(itemView);
    }

    /**
     * The position indexes the backing list directly, so it must be within getItemCount.
     */
    public void bindComment(CommentViewHolder cmtView, int position) {
        LocalCommentModel comment = comments.get(position);
        ImageUtil.display(cmtView.avatarView, comment.getAvatar());
        cmtView.nameView.setText(comment.getNickname());
        cmtView.timeView.setText(DateUtil.formatTime(comment.getReplyTime()));
        cmtView.contentView.setText(comment.getContent());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }


    /**
     * After the clear the size is 0, so appendComments always does a full refresh here, which also
     * drops the old rows.
     */
    public void replaceComments(List<LocalCommentModel> comments) {
        this.comments.clear();
        appendComments(comments);
    }

    public void appendComments(List<LocalCommentModel> newComments) {
        int positionStart = this.comments.size();
        int itemCount = newComments.size();
        this.comments.addAll(newComments);
        // Appending 10 comments to 20 gives notifyItemRangeInserted(20, 10); the first page, or an
        // empty batch, calls notifyDataSetChanged. A null newComments throws at size().
        if (positionStart > 0 && itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's child views once, when the row is inflated; bindComment only sets values
     * on them.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView replyView;
        private TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_user_pic);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_user_time);
            replyView = (TextView) itemView.findViewById(R.id.tv_user_reply);
            contentView = (TextView) itemView.findViewById(R.id.tv_comment);
        }
    }
}
