/*
 * Lists roommate messages in a RecyclerView, showing each sender's avatar, the message text and a
 * formatted send time. setMessages replaces the list and redraws everything. Binding also installs
 * a click handler on the card that routes by the message's numeric type id. Types below 6 other
 * than 3 open RentDetailActivity with values taken from the message data. Types above 5 other than
 * 8 open a circle through CircleNavigator, and types 3 and 8 do nothing on click.
 */
package com.lansatro.hezuba.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.RoommateMsgModel;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.navigation.CircleNavigator;
import com.lansatro.hezuba.utils.DateUtil;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

public class RoommateMsgAdapter extends RecyclerView.Adapter {

    /**
     * Null until setMessages runs; held by reference and counted as zero rows while null.
     */
    private List<RoommateMsgModel> messages;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder roommateMsgHolder, int position) {
        bindMessage((RoommateMsgViewHolder) roommateMsgHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    public void setMessages(List<RoommateMsgModel> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * 创建室友消息ViewHolder
     *
     * @param parent
     * @return
     */
    public RoommateMsgViewHolder createMessageHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roommate_msg_layout, parent, false);
        return new RoommateMsgViewHolder(itemView);
    }

    /**
     * 给室友消息视图组件填充数据
     *
     * @param holder
     * @param position
     */
    public void bindMessage(RoommateMsgViewHolder holder, final int position) {
        final RoommateMsgModel message = messages.get(position);
        // The default avatar goes in first. A recycled holder then never keeps the previous
        // sender's picture when this message has no user or an empty avatar URL, and a non-empty
        // URL loads over it.
        holder.avatarView.setImageResource(R.drawable.default_avatar);
        if (message.getUser() != null) {
            //加载发消息的用户头像
            if (!TextUtils.isEmpty(message.getUser().getAvatar())) {
                ImageUtil.display(holder.avatarView, message.getUser().getAvatar());
            }
        }
        //发送的消息内容
        holder.contentView.setText(message.getMessage());
        //发送消息时间
        if(!TextUtils.isEmpty(message.getCreateTime())){
            holder.timeView.setText(DateUtil.formatTime(message.getCreateTime()));
        }else{
            // The time is cleared explicitly for the same recycling reason; otherwise the previous
            // row's time would stay visible.
            holder.timeView.setText("");
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断消息类型
                if(Integer.valueOf(message.getTypeId()) < 6 && Integer.valueOf(message.getTypeId()) != 3){
                    //跳转到合租、公寓详情
                    String typeId = message.getData().getTypeId();
                    String typeValueId = message.getData().getTypeValueId();
                    boolean isDouban = message.getData().isDouban();
                    // The detail screen receives three extras read from the message's data object:
                    // its type id, its type value id and a boolean flag.
                    Intent intent = new Intent(view.getContext(), RentDetailActivity.class);
                    intent.putExtra("typeId", typeId);
                    intent.putExtra("typeValueId", typeValueId);
                    intent.putExtra("is_douban", isDouban);
                    view.getContext().startActivity(intent);
                }else if(Integer.valueOf(message.getTypeId()) > 5 && Integer.valueOf(message.getTypeId()) != 8){
                    // Only the data object's id is handed to CircleNavigator.
                    CircleNavigator.openCircle(view.getContext(), message.getData().getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public class RoommateMsgViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView avatarView;
        private TextView contentView;
        private TextView timeView;

        public RoommateMsgViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.roommate_msg_view);
            contentView = (TextView) itemView.findViewById(R.id.msg_content);
            timeView = (TextView) itemView.findViewById(R.id.msg_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_msg_avatar);

        }
    }

}
