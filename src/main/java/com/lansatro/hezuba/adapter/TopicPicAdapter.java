/*
 * Lists the pictures picked for a new post, each with a delete button and a caption field.
 * Captions live in the contents map, which is keyed by row position and shared with whoever
 * constructed the adapter, so that caller can read edits back. Each bind fills the caption field
 * from the map and reattaches a watcher that writes changes back into it. Delete clicks are
 * forwarded with the row position to the OnPicDeleteListener, which must be set before any click.
 */
package com.lansatro.hezuba.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.SendTopicActivity;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class TopicPicAdapter extends RecyclerView.Adapter {

    public static final String TAG = TopicPicAdapter.class.getSimpleName();

    private List<String> picPaths;
    private SendTopicActivity.OnPicDeleteListener listener;
    /**
     * Keyed by adapter position rather than by path, so a caption belongs to an index in picPaths.
     */
    private HashMap<Integer,String> contents;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder topicPicHolder, int position) {
        bindPic((TopicPicViewHolder) topicPicHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPicHolder(parent,viewType);
    }

    public TopicPicAdapter(HashMap<Integer,String> contents){
        this.contents = contents;
    }

    public void setOnPicDeleteListener(SendTopicActivity.OnPicDeleteListener listener){
        this.listener = listener;
    }

    public void setPicPaths(List<String> picPaths) {
        this.picPaths = picPaths;
        notifyDataSetChanged();
    }

    /**
     * 创建帖子图片列表的ViewHolder
     *
     * @param parent
     * @return
     */
    public TopicPicViewHolder createPicHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_topic_pic_layout, null);
        return new TopicPicViewHolder(itemView);
    }

    /**
     * 给帖子图片列表视图组件填充数据
     *
     * @param holder
     * @param position
     */
    public void bindPic(TopicPicViewHolder holder, final int position) {
        String path = picPaths.get(position);
        if (!TextUtils.isEmpty(path)) {
            ImageUtil.displayFile(holder.picView, path);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeletePicClick(v, position);
            }
        });
        // The old watcher must come off before setText. Otherwise setting this row's text would
        // fire the previous row's watcher and overwrite that row's stored caption.
        if (holder.contentWatcher != null) {
            holder.contentEdit.removeTextChangedListener(holder.contentWatcher);
        }
        // A position with no stored caption yields null, which a TextView shows as an empty field.
        holder.contentEdit.setText(contents.get(position));
        holder.contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //存储内容
                contents.put(position,s.toString());
            }
        };
        holder.contentEdit.addTextChangedListener(holder.contentWatcher);

    }

    @Override
    public int getItemCount() {
        return picPaths == null ? 0 : picPaths.size();
    }

    public class TopicPicViewHolder extends RecyclerView.ViewHolder {

        public ImageView picView;
        public ImageView deleteView;
        public EditText contentEdit;
        /**
         * Kept on the holder so the next bind of this recycled view can find and remove it.
         */
        public TextWatcher contentWatcher;

        public TopicPicViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_add_topic_pic);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_pic_del);
            contentEdit = (EditText) itemView.findViewById(R.id.edt_pic_content);
        }
    }
}
