package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.RecentMessageModel;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息Adapter
 */
public class RecentMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item type constants. Every model's getItemType() must be one of these four;
     * onCreateViewHolder has no branch for any other value and returns null.
     */
    private static final String TAG = RecentMessageAdapter.class.getSimpleName();
    public static final int TYPE_SEND_RECEIVE = 1;//发起的和接收的
    public static final int TYPE_MESSAGE = 2;//消息
    public static final int TYPE_CONVERSATION = 3;//讨论组
    public static final int TYPE_DIVIDER = 4;//分隔的线

    private Context context;

    private List<RecentMessageModel> messages;

    private OnItemClickListener listener;

    /**
     * Uses the application context, so the adapter holds no Activity. The list starts empty and is
     * never null.
     */
    public RecentMessageAdapter() {
        context = HezubaApplication.getInstance();
        messages = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown viewType.
        RecyclerView.ViewHolder vh = null;
        View view;
        // The three message types inflate the same row layout and differ only in their holder
        // class and binding. Each row gets 10 px bottom padding.
        if (viewType == TYPE_SEND_RECEIVE) {//发起的和接收的
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_rencent_message, parent, false);
            view.setPadding(0, 0, 0, 10);
            vh = new SendReceiveViewHolder(view);

        } else if (viewType == TYPE_MESSAGE) {//消息
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_rencent_message, parent, false);
            view.setPadding(0, 0, 0, 10);
            vh = new MessageViewHolder(view);

        } else if (viewType == TYPE_CONVERSATION) {//讨论组
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_rencent_message, parent, false);
            view.setPadding(0, 0, 0, 10);
            vh = new ConversationViewHolder(view);

        } else if (viewType == TYPE_DIVIDER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recent_message_divider, parent, false);
            view.setPadding(0, 0, 0, 10);
            vh = new DividerViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // getItemViewType has already read this same position, so the model's item type matches
        // the holder created for it.
        final RecentMessageModel model = messages.get(position);
        LogUtils.logInfo(TAG, "user avatar:" + UserPrefs.getAvatar());
        LogUtils.logInfo(TAG, "model:" + model);

        // A null model leaves the recycled holder showing whatever it was last bound to.
        if (null != model) {
            switch (model.getItemType()) {
                case TYPE_SEND_RECEIVE://发送/接收
                    bindSendReceiveItem(viewHolder, position, model);
                    break;

                case TYPE_MESSAGE://消息
                    bindMessageItem(viewHolder, position, model);
                    break;

                case TYPE_CONVERSATION://讨论组
                    bindConversationItem(viewHolder, position, model);
                    break;

                case TYPE_DIVIDER://分隔线
                    bindDivider(viewHolder, position, model);
                    break;
            }
        }
    }

    /**
     * The holder must be a DividerViewHolder. This holds as long as getItemViewType and this
     * switch read the same getItemType().
     */
    private void bindDivider(RecyclerView.ViewHolder viewHolder, int position, RecentMessageModel model) {
        DividerViewHolder holder = (DividerViewHolder) viewHolder;
        holder.dividerView.setVisibility(View.VISIBLE);
    }


    private void bindConversationItem(RecyclerView.ViewHolder viewHolder, final int position, RecentMessageModel model) {
        final ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
        holder.nameView.setText(model.getFromName());
        holder.recentMsgView.setText(model.getRecentMsg());
        // fromLogo must be a decimal integer string naming a drawable resource here.
        // Integer.valueOf throws NumberFormatException otherwise.
        holder.avatarView.setImageResource(Integer.valueOf(model.getFromLogo()));
        Date recentMsgDate = model.getRecentMsgDate();
        // With no date the date view is hidden, not left empty.
        if (recentMsgDate != null) {
            String recentMsgDateStr = DateUtil.formatDate(recentMsgDate, "yyyy-MM-dd HH:mm:ss");
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(recentMsgDateStr);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        //设置是否显示红点提示
        if (model.isRedDot()) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(null);
            ViewGroup.LayoutParams lp = holder.unreadView.getLayoutParams();
            int w = (int) context.getResources().getDimension(R.dimen.dp_10);
            int h = (int) context.getResources().getDimension(R.dimen.dp_10);
            lp.width = w;
            lp.height = h;
            holder.unreadView.setLayoutParams(lp);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        // The click handler is attached only if a listener was set before binding. Rows bound
        // earlier keep no handler.
        if (listener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    private void bindMessageItem(RecyclerView.ViewHolder viewHolder, final int position, RecentMessageModel model) {
        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        holder.nameView.setText(model.getFromName());
        holder.recentMsgView.setText(model.getRecentMsg());
        // Same rule as the conversation row: fromLogo must parse as an int resource id.
        holder.avatarView.setImageResource(Integer.valueOf(model.getFromLogo()));
        Date recentMsgDate = model.getRecentMsgDate();
        if (recentMsgDate != null) {
            String recentMsgDateStr = DateUtil.formatDate(recentMsgDate, "yyyy-MM-dd HH:mm:ss");
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(recentMsgDateStr);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        //设置是否显示红点提示
        if (model.isRedDot()) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(null);
            ViewGroup.LayoutParams lp = holder.unreadView.getLayoutParams();
            int w = (int) context.getResources().getDimension(R.dimen.dp_10);
            int h = (int) context.getResources().getDimension(R.dimen.dp_10);
            lp.width = w;
            lp.height = h;
            holder.unreadView.setLayoutParams(lp);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        if (listener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    private void bindSendReceiveItem(RecyclerView.ViewHolder viewHolder, final int position, RecentMessageModel model) {
        final SendReceiveViewHolder holder = (SendReceiveViewHolder) viewHolder;

        //显示头像
        if (model.getSendType() == 1) {//发送类型，显示的头像为to的
            LogUtils.logError(TAG, "发送消息类型为：发送消息");
            if (!TextUtils.isEmpty(model.getToLogo())) {//非空
                ImageUtil.display(holder.avatarView, model.getToLogo());
            } else {
                // On the send side the fallback avatar is drawn as a circle resource. On the
                // receive side it is set directly.
                ImageUtil.displayCircleResource(holder.avatarView, R.drawable.default_avatar);
            }
        } else {//接收类型，显示的头像from
            LogUtils.logError(TAG, "发送消息类型为：接收消息");
            if (!TextUtils.isEmpty(model.getFromLogo())) {
                ImageUtil.display(holder.avatarView, model.getFromLogo());
            } else {
                holder.avatarView.setImageResource(R.drawable.default_avatar);
            }
        }

        //显示昵称
        Context context = HezubaApplication.getInstance().getContext();
        String nickname = UserPrefs.getNickname();
        // The placeholder string is shown when the other party's name is empty, when it equals
        // this user's nickname, or when this user has no nickname stored.
        if (model.getSendType() == 1) {//发送类型，显示的昵称为to的
            if (!TextUtils.isEmpty(model.getToName())) {
                if (!TextUtils.isEmpty(nickname) && !nickname.equals(model.getToName())) {//我的不显示
                    holder.nameView.setText(model.getToName());
                } else {
                    holder.nameView.setText(context.getString(R.string.common_nickname_empty));
                }
            } else {
                holder.nameView.setText(context.getString(R.string.common_nickname_empty));
            }

        } else {//接收类型，显示的昵称为from的
            if (!TextUtils.isEmpty(model.getFromName())) {
                if (!TextUtils.isEmpty(nickname) && !nickname.equals(model.getFromName())) {//我的不显示
                    holder.nameView.setText(model.getFromName());
                } else {
                    holder.nameView.setText(context.getString(R.string.common_nickname_empty));
                }
            } else {
                holder.nameView.setText(context.getString(R.string.common_nickname_empty));
            }
        }
        holder.recentMsgView.setText(model.getRecentMsg());

        //显示时间
        Date recentMsgDate = model.getRecentMsgDate();
        // A missing date is shown as the current time at bind, so the row always has a date.
        if (recentMsgDate == null) {
            recentMsgDate = new Date();
        }
        String recentMsgDateStr = DateUtil.formatDate(recentMsgDate, "yyyy-MM-dd HH:mm:ss");
        holder.dateView.setText(recentMsgDateStr);
        //显示未读信息
        int unReadCount = model.getUnReadCount();

        // Zero or negative counts hide the badge.
        holder.unreadView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
        // Counts of 99 or more are shown as "...". For example, 98 shows "98" and 99 shows "...".
        holder.unreadView.setText(unReadCount >= 99 ? "..." : unReadCount + "");

        if (listener != null) {
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list would throw here, even though onBindViewHolder tolerates one.
        RecentMessageModel message = messages.get(position);
        return message.getItemType();
    }

    /**
     * start becomes 0 after clear, so appendMessages always does a full refresh. newMsgs must not
     * be null.
     */
    public void replaceMessages(List<RecentMessageModel> newMsgs) {
        messages.clear();
        appendMessages(newMsgs);
    }

    /**
     * The first item in an empty list gets a full refresh. Later items are notified as a one-item
     * insertion at the end.
     */
    public void addMessage(RecentMessageModel newMsg) {
        int start = messages.size();
        messages.add(newMsg);

        if (start > 0 && messages.size() > 0) {
            notifyItemRangeInserted(start, 1);
        } else {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends in order. An empty adapter, or an empty newMsgs, gets notifyDataSetChanged instead
     * of a range insertion.
     */
    public void appendMessages(List<RecentMessageModel> newMsgs) {
        int start = messages.size();
        int count = newMsgs.size();
        messages.addAll(newMsgs);
        if (start > 0 && count > 0) {
            notifyItemRangeInserted(start, count);
        } else {
            this.notifyDataSetChanged();
        }

        for (RecentMessageModel model : messages) {
            LogUtils.logVerbose(TAG, "adapter显示的消息分别为：" + model.toString());
        }
    }


    //修改已有发布的信息
    public void updateOrAddMessage(RecentMessageModel recentMsg) {
        boolean isContain = false;
        //修改消息
        for (int i = 0; i < messages.size(); i++) {
            RecentMessageModel model = messages.get(i);

            //类型符合并且ID相同
            if (model.getItemType() == TYPE_SEND_RECEIVE && model.getUserId().equalsIgnoreCase(recentMsg.getUserId())) {
                isContain = true;
                messages.remove(i);
                messages.add(i, recentMsg);
                notifyItemChanged(i);
                break;
            }
        }

        //没有包含时
        if (!isContain) {
            addMessage(recentMsg);
        }
    }

    //修改已有发布的信息
    public void updateMessageOfType(RecentMessageModel model, int type) {
        boolean isContain = false;
        //修改消息
        for (int i = 0; i < messages.size(); i++) {
            RecentMessageModel oldModel = messages.get(i);

            //类型符合
            if (oldModel.getItemType() == type) {
                isContain = true;
                messages.remove(i);
                messages.add(i, model);
                notifyItemChanged(i);
                break;
            }
        }

        //没有包含时
        if (!isContain) {
            addMessage(model);
        }
    }

    /**
     * Positions at or past the end are ignored. A negative position is not checked.
     */
    public void removeMessage(int position) {
        if (messages == null || messages.size() <= position) {
            return;
        }
        messages.remove(position);
        notifyItemRemoved(position);
    }

    public class SendReceiveViewHolder extends RecyclerView.ViewHolder {
        public View layoutView;
        private ImageView avatarView;//用户・公司头像
        public TextView nameView;//姓名・公司名
        public TextView recentMsgView;//最新消息
        public TextView dateView;//最新消息时间
        public TextView unreadView;//消息个数

        public SendReceiveViewHolder(View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.message_layout_view);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_friends_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            recentMsgView = (TextView) itemView.findViewById(R.id.tv_recent_msg);
            dateView = (TextView) itemView.findViewById(R.id.tv_recent_msg_date);
            unreadView = (TextView) itemView.findViewById(R.id.tv_unread);
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public View layoutView;
        private ImageView avatarView;//用户・公司头像
        public TextView nameView;//姓名・公司名
        public TextView recentMsgView;//最新消息
        public TextView dateView;//最新消息时间
        public TextView unreadView;//消息个数

        public MessageViewHolder(View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.message_layout_view);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_friends_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            recentMsgView = (TextView) itemView.findViewById(R.id.tv_recent_msg);
            dateView = (TextView) itemView.findViewById(R.id.tv_recent_msg_date);
            unreadView = (TextView) itemView.findViewById(R.id.tv_unread);
        }
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        public View layoutView;
        private ImageView avatarView;//用户・公司头像
        public TextView nameView;//姓名・公司名
        public TextView recentMsgView;//最新消息
        public TextView dateView;//最新消息时间
        public TextView unreadView;//消息个数

        public ConversationViewHolder(View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.message_layout_view);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_friends_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            recentMsgView = (TextView) itemView.findViewById(R.id.tv_recent_msg);
            dateView = (TextView) itemView.findViewById(R.id.tv_recent_msg_date);
            unreadView = (TextView) itemView.findViewById(R.id.tv_unread);
        }
    }

    public class DividerViewHolder extends RecyclerView.ViewHolder {

        public View dividerView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.divider_view);
        }
    }
}
