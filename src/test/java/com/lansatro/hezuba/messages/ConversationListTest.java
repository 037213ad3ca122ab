package com.lansatro.hezuba.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.SingleConversationActivity;
import com.lansatro.hezuba.ui.fragment.MessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The messages tab lists the conversations with their unread counts; the tab's badge sums them. */
public class ConversationListTest extends MessagesBase {

    /** The conversation row showing the text (its tappable layout). */
    static View row(View root, String text) {
        return inRow(root, text, R.id.message_layout_view);
    }

    static String unread(View row) {
        TextView count = row.findViewById(R.id.tv_unread);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void conversationsShowTheirUnreadCountsAndTheBadgeTheSum() throws Exception {
        launch();
        Peer zhang = new Peer("3");
        zhang.say("1", "张先生", "你好"); // kept for user 1 until the app signs in to the IM
        signIn("13800000001", "123456");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Peer lee = new Peer("2");
        lee.say("1", "小李", "房子还在");
        lee.say("1", "小李", "周末可以看房");
        waitFor(() -> main.findViewById(R.id.layout_message).isEnabled());
        click(main, R.id.layout_message);
        View tab = page(main, MessageFragment.class);
        waitFor(() -> row(tab, "小李") != null);
        assertTrue(shows(tab, main.getString(R.string.roommate_msg)) && shows(tab, main.getString(R.string.circle_msg)));
        assertEquals("2", unread(row(tab, "小李")));
        assertEquals("1", unread(row(tab, "张先生")));
        assertTrue(shows(row(tab, "小李"), "周末可以看房"));
        assertEquals("3", unread(main.findViewById(R.id.layout_message)));

        // reading 小李's messages, and answering, while 张先生 writes again
        row(tab, "小李").performClick();
        home.pause();
        SingleConversationActivity chat = next(main, SingleConversationActivity.class);
        assertEquals("小李", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
        assertTrue(shows(chat.findViewById(R.id.list_view), "房子还在"));
        type(chat, "好的");
        zhang.say("1", "张先生", "在吗");
        waitFor(() -> lee.got.size() == 1);
        runFor(200);
        assertFalse(shows(chat.findViewById(R.id.list_view), "在吗"));
        chat.finish();
        home.resume();
        runFor(100);
        assertEquals("", unread(row(tab, "小李")));
        assertTrue(shows(row(tab, "小李"), "好的"));
        assertEquals("2", unread(row(tab, "张先生")));
        assertEquals("2", unread(main.findViewById(R.id.layout_message)));
    }
}
