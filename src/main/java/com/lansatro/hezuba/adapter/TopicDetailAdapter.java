/*
 * Shows a topic's detail as one flat list of TopicModel entries. Each entry's getItemType marks it
 * as the topic header (0), a content picture (1) or a reply (2). getItemViewType and
 * onCreateViewHolder use that type to choose the layout and holder, and onBindViewHolder sends
 * each entry to bindTopic, bindPic or bindReply. setTopics and appendTopics copy entries into an
 * internal list and pick between a ranged insert and a full refresh. The reply and delete
 * callbacks come from the constructor, while setImageUrls and setUserId must be called before
 * picture taps and reply binds need them.
 */
package com.lansatro.hezuba.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.TopicModel;
import com.lansatro.hezuba.model.TopicReplyModel;
import com.lansatro.hezuba.ui.activity.ImageBrowserActivity;
import com.lansatro.hezuba.ui.activity.PersonalCenterActivity;
import com.lansatro.hezuba.ui.activity.TopicActivity;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情
 */
public class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must match what TopicModel.getItemType returns; onBindViewHolder switches on
     * the same numbers as literals.
     */
    public static final int TYPE_USER_INFO = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_REPLY = 2;
    public static final String TAG = TopicDetailAdapter.class.getSimpleName();
    /**
     * Passed to the image browser in bindPic through a cast to ArrayList, so the list supplied
     * must be an ArrayList.
     */
    private List<String> imageUrls;
    /**
     * Owned by the adapter: callers' lists are copied in with addAll and never kept, so later
     * changes to a caller's list have no effect here.
     */
    private List<TopicModel> topics = new ArrayList<>();
    private TopicActivity.ItemClickListener replyListener;
    private TopicActivity.ItemClickListener deleteListener;
    /**
     * One value for the whole adapter, compared with the logged-in user's id when replies are
     * bound.
     */
    private String userId;

    public TopicDetailAdapter(TopicActivity.ItemClickListener replyListener, TopicActivity.ItemClickListener deleteListener) {
        this.replyListener = replyListener;
        this.deleteListener = deleteListener;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTopics(List<TopicModel> topics) {
        // Clearing first makes oldSize zero in appendTopics, so a replace always ends in a full
        // refresh.
        this.topics.clear();
        appendTopics(topics);
    }

    public void appendTopics(List<TopicModel> topics) {
        int oldSize = this.topics.size();
        // The list passed in must not be null, since its size is read directly.
        int appendSize = topics.size();
        this.topics.addAll(topics);
        // A ranged insert is used only when rows are added after existing ones. For example, 5
        // existing plus 3 new gives notifyItemRangeInserted(5, 3). An empty list, or an empty
        // append, falls back to notifyDataSetChanged.
        if (oldSize > 0 && appendSize > 0) {
            this.notifyItemRangeInserted(oldSize, appendSize);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_USER_INFO) {
            View itemView = inflater.inflate(R.layout.item_topic_detail_user_info, parent, false);
            holder = new TopicViewHolder(itemView);
        } else if (viewType == TYPE_PIC) {
            View itemView = inflater.inflate(R.layout.item_topic_detail_pic_layout, parent, false);
            holder = new PicViewHolder(itemView);
        } else if (viewType == TYPE_REPLY) {
            View itemView = inflater.inflate(R.layout.item_reply_topic_layout, parent, false);
            holder = new ReplyViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicModel model = topics.get(position);
        if (model == null) {
            return;
        }

        // The cases 0, 1 and 2 are TYPE_USER_INFO, TYPE_PIC and TYPE_REPLY, the same types used to
        // create the holder, so each cast inside the bind methods matches.
        switch (model.getItemType()) {
            case 0:
                bindTopic(model, holder, position);
                break;
            case 1:
                bindPic(model, holder, position);
                break;
            case 2:
                bindReply(model, holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Fills a reply row: author, content, floor name, time and the quoted parent reply. It also
     * wires delete, reply and profile taps to this reply's data.
     */
    private void bindReply(TopicModel model, RecyclerView.ViewHolder holder, int position) {
        final ReplyViewHolder h = (ReplyViewHolder) holder;
        final TopicReplyModel replyModel = model.getReplyModel();
        if (replyModel.getUser() != null) {
            if (!TextUtils.isEmpty(replyModel.getUser().getAvatar())) {
                ImageUtil.display(h.avatar, replyModel.getUser().getAvatar());
            }
            h.nickname.setText(replyModel.getUser().getNickname());
        }
        h.content.setText(replyModel.getContent());
        h.floorName.setText(replyModel.getFloorName());
        // An empty time is cleared explicitly so a recycled row does not keep the previous reply's
        // time.
        if (!TextUtils.isEmpty(replyModel.getPublishTime())) {
            h.publishTime.setText(DateUtil.formatTime(replyModel.getPublishTime()));
        } else {
            h.publishTime.setText("");
        }

        // A parent with a nickname is quoted as "nickname: content". For example, nickname "nick"
        // and content "text" give "nick: text". Without one, the quote view is hidden.
        if (replyModel.getParent() != null && !TextUtils.isEmpty(replyModel.getParent().getUserNickname())) {
            h.parentReply.setVisibility(View.VISIBLE);
            String userNickname = replyModel.getParent().getUserNickname() + ": ";

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(userNickname).append(replyModel.getParent().getContent());
            h.parentReply.setText(stringBuilder.toString());
        } else {
            h.parentReply.setVisibility(View.GONE);
        }

        // Visibility depends only on the adapter-wide userId, not on the reply's author. All reply
        // rows therefore show or hide the delete button together: shown only when logged in and
        // userId equals the cached user's id.
        if (HezubaApplication.getInstance().isLogin() && !TextUtils.isEmpty(userId) && userId.equals(FilterCache.getUserInfo().getId())) {
            h.deleteButton.setVisibility(View.VISIBLE);
        } else {
            h.deleteButton.setVisibility(View.GONE);
        }
        h.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is an empty string for deletes; only replies pass a nickname.
                deleteListener.onClick(v, replyModel.getId(), "");
            }
        });
        h.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string stands in for the nickname when the reply has no user.
                replyListener.onClick(v, replyModel.getId(), replyModel.getUser() != null ? replyModel.getUser().getNickname() : "");
            }
        });

        // The avatar and the nickname both open the author's profile with the "userId" extra, and
        // do nothing when the reply has no user.
        h.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyModel.getUser() == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), PersonalCenterActivity.class);
                intent.putExtra("userId", replyModel.getUser().getId());
                v.getContext().startActivity(intent);
            }
        });
        h.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyModel.getUser() == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), PersonalCenterActivity.class);
                intent.putExtra("userId", replyModel.getUser().getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    private void bindPic(TopicModel model, RecyclerView.ViewHolder holder, final int position) {
        PicViewHolder h = (PicViewHolder) holder;
        // Picture rows are assumed to directly follow the single header row. Position 1 maps to
        // picture index 0, and position 3 to index 2. Any other row before the pictures would
        // shift this mapping.
        final PicModel m = model.getContentPic().get(position - 1);
        if (!TextUtils.isEmpty(m.getUrl())) {
            ImageUtil.display(h.image, m.getUrl());
        }
        if (!TextUtils.isEmpty(m.getDesc())) {
            h.desc.setVisibility(View.VISIBLE);
            h.desc.setText(m.getDesc());
        } else {
            h.desc.setVisibility(View.GONE);
        }

        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The same zero-based index tells the browser which picture of "image_list" to
                // open first. For example, a tap on position 2 opens index 1.
                bundle.putInt("position", position - 1);
                intent.putStringArrayListExtra("image_list", (ArrayList<String>) imageUrls);
                intent.putExtras(bundle);
                intent.setClass(v.getContext(), ImageBrowserActivity.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Fills the header row with title, author, time and content, and makes the avatar and nickname
     * open the author's profile.
     */
    private void bindTopic(final TopicModel model, RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder h = (TopicViewHolder) holder;
        h.title.setText(model.getTitle());
        if (model.getUser() != null) {
            h.nickname.setText(model.getUser().getNickname());
        }

        if (model.getUser() != null && !TextUtils.isEmpty(model.getUser().getAvatar())) {
            ImageUtil.display(h.avatar, model.getUser().getAvatar());
        }
        // An empty time is cleared so a recycled header does not show a stale value.
        if (!TextUtils.isEmpty(model.getPublishTime())) {
            h.publishTime.setText(DateUtil.formatTime(model.getPublishTime()));
        } else {
            h.publishTime.setText("");
        }

        h.content.setText(model.getContent());

        h.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getUser() == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), PersonalCenterActivity.class);
                intent.putExtra("userId", model.getUser().getId());
                v.getContext().startActivity(intent);
            }
        });
        h.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getUser() == null) {
                    return;
                }
                Intent intent = new Intent(v.getContext(), PersonalCenterActivity.class);
                intent.putExtra("userId", model.getUser().getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every kind of row together: header, pictures and replies.
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here is the viewType that onCreateViewHolder receives for this
        // position.
        return topics.get(position).getItemType();
    }

    /**
     * Holds the header row's views, looked up once when the holder is created.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView nickname;
        private TextView publishTime;
        private TextView content;
        private ImageView avatar;

        public TopicViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_topic_title);
            nickname = (TextView) itemView.findViewById(R.id.tv_topic_name);
            publishTime = (TextView) itemView.findViewById(R.id.tv_topic_time);
            content = (TextView) itemView.findViewById(R.id.tv_topic_content);
            avatar = (ImageView) itemView.findViewById(R.id.iv_topic_avatar);
        }
    }

    /**
     * Holds one content picture and its optional caption.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView desc;

        public PicViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv_topic_pic);
            desc = (TextView) itemView.findViewById(R.id.tv_topic_pic_content);
        }
    }

    /**
     * Holds a reply row's views, including the reply and delete buttons that bindReply wires.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView floorName;
        private TextView content;
        private TextView publishTime;
        private TextView replyButton;
        private TextView deleteButton;
        private TextView parentReply;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_topic_reply_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_topic_reply_name);
            content = (TextView) itemView.findViewById(R.id.tv_reply_content);
            floorName = (TextView) itemView.findViewById(R.id.tv_topic_reply_time);
            publishTime = (TextView) itemView.findViewById(R.id.tv_reply_time);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_reply_delete);
            replyButton = (TextView) itemView.findViewById(R.id.tv_reply);
            parentReply = (TextView) itemView.findViewById(R.id.tv_parent_reply);
        }
    }
}
