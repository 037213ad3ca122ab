/*
 * Builds the message tab list: two fixed notice rows (roommate and circle messages), a divider,
 * then the recent private conversations read from MessageRepository. loadMessages rebuilds the
 * shared messages list from scratch and hands it to the adapter. It runs on resume, after login,
 * and whenever one of three local broadcasts arrives. onItemClick indexes the same list with
 * adapter positions. When the host is MainActivity, the unread total summed during loading is
 * pushed to it.
 */
package com.lansatro.hezuba.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.OnItemClickListener;
import com.lansatro.hezuba.adapter.RecentMessageAdapter;
import com.lansatro.hezuba.db.MessageRepository;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.model.RecentMessageModel;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RoommateMsgAcitivity;
import com.lansatro.hezuba.ui.activity.SingleConversationActivity;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息页面：约客消息、租房圈消息的入口，以及私信会话列表
 */
@ContentView(R.layout.fragment_message)
public class MessageFragment extends BaseFragment implements OnItemClickListener {
    private static final String TAG = MessageFragment.class.getSimpleName();

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private RecentMessageAdapter adapter;

    /**
     * 与adapter中的顺序相同：两条系统消息入口、分隔线、私信会话
     */
    private List<RecentMessageModel> messages = new ArrayList<>();

    /**
     * 收到或发送私信、系统消息有更新时重新读取会话
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so this reload and its adapter
            // update run on the UI thread.
            loadMessages();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new RecentMessageAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Any of these three actions triggers a full reload. The receiver stays registered from
        // initData until onDestroy, not just while the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lansatro.hezuba.receive.msg.action");
        filter.addAction("com.lansatro.hezuba.send.msg.action");
        filter.addAction("MY_MESSAGE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从会话页面返回时未读数已经改变
        loadMessages();
    }

    /**
     * 登录后数据库已切换到当前用户，重新读取会话
     */
    public void reloadOnLogin() {
        loadMessages();
    }

    private void loadMessages() {
        // Clearing first keeps repeated loads from stacking rows. The three fixed rows are rebuilt
        // on every call, which keeps the notices at positions 0 and 1 for onItemClick.
        messages.clear();
        messages.add(createNotice(R.string.roommate_msg, R.drawable.icon_my_shiyou));
        messages.add(createNotice(R.string.circle_msg, R.drawable.icon_my_circle_theme));
        RecentMessageModel divider = new RecentMessageModel();
        divider.setItemType(RecentMessageAdapter.TYPE_DIVIDER);
        messages.add(divider);

        int unreadCount = 0;
        // A null result leaves only the three fixed rows, so the unread count stays 0 and
        // MainActivity is told nothing is unread.
        List<RecentMessageModel> conversations = MessageRepository.getRecentMessages();
        if (conversations != null) {
            for (RecentMessageModel conversation : conversations) {
                unreadCount += conversation.getUnReadCount();
            }
            messages.addAll(conversations);
        }
        // Subtracting 3 removes the two notices and the divider; for example, 8 rows log 5
        // conversations.
        LogUtils.logVerbose(TAG, "会话数量：" + (messages.size() - 3) + "，未读：" + unreadCount);
        // onItemClick reads rows from messages by adapter position, so the adapter must hold the
        // same rows in the same order.
        adapter.replaceMessages(messages);
        // instanceof is false for a null activity after detach, so the badge update is then
        // skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setUnreadCount(unreadCount);
        }
    }

    private RecentMessageModel createNotice(int nameRes, int iconRes) {
        RecentMessageModel notice = new RecentMessageModel();
        notice.setItemType(RecentMessageAdapter.TYPE_MESSAGE);
        notice.setFromName(getString(nameRes));
        // The drawable resource id goes into the logo field as a decimal string, not a URL.
        notice.setFromLogo(String.valueOf(iconRes));
        return notice;
    }

    @Override
    public void onItemClick(View v, int position) {
        RecentMessageModel model = messages.get(position);
        // The notice rows built in loadMessages sit at positions 0 and 1, so position 0 maps to
        // the roommate type and any other TYPE_MESSAGE row to the circle type.
        if (model.getItemType() == RecentMessageAdapter.TYPE_MESSAGE) {
            // TAG_TYPE 2：约客消息，3：租房圈消息
            openActivityWithIntExtra(RoommateMsgAcitivity.class, "TAG_TYPE", position == 0 ? 2 : 3);
        } else if (model.getItemType() == RecentMessageAdapter.TYPE_SEND_RECEIVE) {
            // Copies the conversation partner's id, names and logos into the MessageModel sent as
            // the "user" extra; the row's userId becomes toId.
            MessageModel user = new MessageModel();
            user.setToId(model.getUserId());
            user.setSendType(model.getSendType());
            user.setToName(model.getToName());
            user.setToLogo(model.getToLogo());
            user.setFromName(model.getFromName());
            user.setFromLogo(model.getFromLogo());
            Intent intent = new Intent(getActivity(), SingleConversationActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData. Without it the anonymous receiver, which
        // references this fragment, would stay registered after destruction.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }
}
