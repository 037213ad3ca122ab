/*
 * Drives the circle-topic screens end to end against the test backend. Each test prepares users,
 * memberships, topics and replies through `api` calls, signs in, opens `TopicActivity` (from a
 * circle row, the personal page or `openTopic`), then taps through the UI and waits for the
 * result. The small helpers (`reply`, `waitReplied`, `more`) wrap the typing, sending and
 * sheet-opening steps the tests repeat. Server state is checked afterwards with the same `api`
 * calls.
 */
package com.lansatro.hezuba.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.CircleTopicActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.TopicActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A topic: pictures and paged replies, replies, deleting, favourites, sharing. */
@Config(qualifiers = "h1600dp")
public class TopicTest extends CircleTestBase {

    /** TopicActivity with the intent CircleNavigator.openTopicDetail builds (pinned rows, push). */
    static TopicActivity openTopic(String id) {
        // The topic id travels as the "id" extra, the same extra the home banner test reads from
        // the topic intent it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("id", id);
        // `setup()` takes the activity through create, start and resume, so its first load has
        // already been requested when this returns.
        return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
    }

    /**
     * Only types and taps send; it does not wait, so callers follow it with `waitReplied` or with
     * a check for a dialog or toast.
     */
    static void reply(TopicActivity topic, String text) throws Exception {
        type(topic, R.id.edit_text, text);
        click(topic, R.id.btn_send);
    }

    /** Until the reply is sent (the box emptied) and listed. */
    static void waitReplied(TopicActivity topic, String text) throws Exception {
        EditText box = topic.findViewById(R.id.edit_text);
        // The wait ends only when both hold: an emptied box alone or a listed row alone is not
        // enough.
        waitFor(() -> box.getText().length() == 0 && shows(topic, text));
    }

    /** The more button's sheet (share, favourite or delete). */
    static Dialog more(TopicActivity topic) throws Exception {
        click(topic, R.id.iv_right_more);
        // Robolectric keeps the most recently shown dialog, so this is the sheet the tap just
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the topic shows its text and an existing reply, that a reply to a reply is
     * quoted, and that the reply target resets after sending.
     */
    @Test
    public void topicShowsPictureAndRepliesAndTakesAReplyAndAReplyToAReply() throws Exception {
        String mobile = newMobile();
        // The user joins circle 1 through the API first, so replying is not interrupted by the
        // join dialog shown to non-members in the fourth test.
        api("circle/join", session(mobile), "circleId", "1");
        signInAs(mobile);
        CircleActivity circle = openCircle("1").get();
        View circleRoot = circle.getWindow().getDecorView();
        waitFor(() -> shows(circleRoot, "望京有没有一起合租的"));
        inRow(circleRoot, "望京有没有一起合租的", R.id.layout_item_topic).performClick();
        TopicActivity topic = next(circle, TopicActivity.class);
        View root = topic.getWindow().getDecorView();
        waitFor(() -> shows(root, "预算3000左右") && shows(root, "我现在住的小区") && shows(root, "我也在望京，可以聊聊"));

        reply(topic, "我也想合租");
        waitReplied(topic, "我也想合租");
        // reply to 小李's reply
        inRow(root, "我也在望京，可以聊聊", R.id.tv_reply).performClick();
        assertEquals("回复小李:", ((EditText) topic.findViewById(R.id.edit_text)).getHint().toString());
        reply(topic, "周末看房吗");
        waitReplied(topic, "周末看房吗");
        // The new row's parent-reply view quotes the reply it answers as "name: text".
        assertTrue(shows(inRow(root, "周末看房吗", R.id.tv_parent_reply), "小李: 我也在望京，可以聊聊"));
        // then to the topic again
        assertEquals("回复", ((EditText) topic.findViewById(R.id.edit_text)).getHint().toString());
        reply(topic, "楼主在吗");
        waitReplied(topic, "楼主在吗");
        assertFalse(shows(inRow(root, "楼主在吗", R.id.tv_parent_reply), "小李"));
    }

    /**
     * Owner-side test: paging of replies, deleting one, then deleting the whole topic.
     */
    @Test
    public void ownerPagesRepliesDeletesAReplyAndTheTopic() throws Exception {
        String mobile = newMobile();
        String owner = session(mobile);
        api("circle/join", owner, "circleId", "2");
        String id = api("circle/topic/publish", owner, "circleId", "2", "title", "我的待删话题", "content", "内容")
                .getString("value");
        // A second user posts 11 replies, one more than the first page holds.
        String other = session("13800000002");
        for (int i = 1; i <= 11; i++) {
            api("circle/topic/reply/publish", other, "topicId", id, "content", "第" + i + "条回复");
        }
        signInAs(mobile);
        CircleActivity circle = openCircle("2").get();
        View circleRoot = circle.getWindow().getDecorView();
        waitFor(() -> shows(circleRoot, "我的待删话题"));
        inRow(circleRoot, "我的待删话题", R.id.layout_item_topic).performClick();
        TopicActivity topic = next(circle, TopicActivity.class);
        View root = topic.getWindow().getDecorView();
        waitFor(() -> shows(root, "第1条回复"));

        // ten replies, then the rest at the end of the list
        RecyclerView list = topic.findViewById(R.id.recycler_view);
        // Scrolling to the end asks for the next page.
        scrollToEnd(list);
        // 11 replies plus four other adapter rows: 2 + 1 + 11 + 1 = 15 once both pages are in.
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 1 + 11 + 1);

        // the owner deletes a reply
        scrollToEnd(list);
        inRow(root, "第11条回复", R.id.tv_reply_delete).performClick();
        confirm();
        waitToast("删除成功");
        // One reply fewer: 2 + 1 + 10 + 1 = 14.
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 1 + 10 + 1);
        // The server's list agrees that 10 replies remain.
        assertEquals(10, api("circle/topic/reply/list", owner, "topicId", id).getJSONObject("value")
                .getJSONArray("list").length());

        // and the topic: the circle page reloads without it
        Dialog sheet = more(topic);
        assertTrue(shows(sheet.getWindow().getDecorView(), "删除"));
        sheet.findViewById(R.id.iv_favorite_or_delete).performClick();
        confirm();
        waitFor(topic::isFinishing);
        // The finished topic's result is handed back to the circle, which then reloads its list.
        returnResult(circle, topic);
        // Another topic's title showing proves the list is loaded again, not merely emptied.
        waitFor(() -> shows(circleRoot, "聊聊合租的那些事") && !shows(circleRoot, "我的待删话题"));
        assertEquals(1000, api("circle/topic/detail", owner, "topicId", id).getInt("errorCode"));
    }

    /**
     * A signed-in user who has not joined the circle can still favourite and share topic 3.
     */
    @Test
    public void favouritesUnfavouritesAndSharesATopic() throws Exception {
        String mobile = newMobile();
        signInAs(mobile);
        TopicActivity topic = openTopic("3");
        waitFor(() -> shows(topic, "大家都是怎么分的"));

        more(topic).findViewById(R.id.iv_favorite_or_delete).performClick();
        waitToast("收藏成功");
        JSONArray favourites = api("circle/topic/favorite", session(mobile)).getJSONArray("value");
        assertEquals("合租怎么分摊水电？", favourites.getJSONObject(0).getString("title"));
        Dialog sheet = more(topic);
        // The same sheet slot now shows the topic as favourited, and tapping it again
        // unfavourites.
        assertTrue(shows(sheet.getWindow().getDecorView(), "已收藏"));
        sheet.findViewById(R.id.iv_favorite_or_delete).performClick();
        waitToast("已取消收藏");
        // Once the only favourite is gone, the favourite list call answers with errorCode 1000
        // instead of a list.
        assertEquals(1000, api("circle/topic/favorite", session(mobile)).getInt("errorCode"));

        more(topic).findViewById(R.id.iv_share_qq).performClick();
        // The QQ share starts a chooser; the real send intent is wrapped in its `EXTRA_INTENT`.
        Intent share = Shadows.shadowOf(topic).getNextStartedActivity();
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/share?typeId=5&id=3"));
    }

    /**
     * Covers the reply guards (sign-in, non-blank text, membership) and the message for a topic
     * deleted on the server.
     */
    @Test
    public void replyNeedsTextSignInAndMembershipAndADeletedTopicCloses() throws Exception {
        signOut();
        TopicActivity topic = openTopic("3");
        waitFor(() -> shows(topic, "大家都是怎么分的"));
        reply(topic, "你好");
        Intent login = Shadows.shadowOf(topic).getNextStartedActivity();
        // Signed out, sending starts the login screen, carrying "login_page" 20, instead of
        // posting.
        assertEquals(20, login.getIntExtra("login_page", 0));

        String mobile = newMobile();
        signInAs(mobile);
        TopicActivity topic2 = openTopic("3");
        View root = topic2.getWindow().getDecorView();
        waitFor(() -> shows(root, "大家都是怎么分的"));
        // Text of spaces only counts as empty.
        reply(topic2, "   ");
        waitToast("内容不能为空");
        // not a member of the circle: join first, then the reply goes out
        reply(topic2, "按人头分");
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shows(join.getWindow().getDecorView(), "加入圈子后才能回复"));
        confirm();
        waitReplied(topic2, "按人头分");
        // The join is real: the user's circle list now holds one circle.
        assertEquals(1, api("circle/mine", session(mobile)).getJSONArray("value").length());

        String owner = session("13800000002");
        String id = api("circle/topic/publish", owner, "circleId", "3", "title", "要删的", "content", "x").getString("value");
        // The topic is deleted on the server before it is opened, so its first load fails.
        api("circle/topic/delete", owner, "id", id);
        TopicActivity deleted = openTopic(id);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "该话题已被删除"));
        confirm();
        // Confirming the message closes only the activity showing the deleted topic.
        assertTrue(deleted.isFinishing());
        assertFalse(topic2.isFinishing());
    }

    /**
     * The personal page's topic screen has three pages: published, replied and favourited. Rows on
     * these pages open their circle.
     */
    @Test
    public void myTopicsListPublishedRepliedAndFavouritedAndOpenTheirCircle() throws Exception {
        String mobile = newMobile();
        String sid = session(mobile);
        api("circle/join", sid, "circleId", "3");
        api("circle/topic/publish", sid, "circleId", "3", "title", "我发的话题", "content", "内容");
        api("circle/join", sid, "circleId", "2");
        api("circle/topic/reply/publish", sid, "topicId", "3", "content", "我回的");
        // typeId 5 is also the type in the topic share link of the third test.
        api("user/favorite", sid, "typeId", "5", "typeValueId", "1");
        signInAs(mobile);
        MainActivity main = openMain();
        click(main, R.id.layout_myself);
        // Lets the switch to the personal tab settle before its entry is tapped.
        runFor(100);
        main.findViewById(R.id.my_layout_circle).performClick();
        CircleTopicActivity topics = next(main, CircleTopicActivity.class);
        View root = topics.getWindow().getDecorView();
        ViewPager pager = topics.findViewById(R.id.viewpager);
        waitFor(() -> shows(pager.getChildAt(0), "我发的话题") && shows(pager.getChildAt(0), "上海租房"));
        pager.setCurrentItem(1);
        waitFor(() -> shows(root, "合租怎么分摊水电？") && shows(root, "北京合租交流"));
        pager.setCurrentItem(2);
        waitFor(() -> shows(root, "圈子须知"));

        // a row opens its circle
        pager.setCurrentItem(0);
        // Gives the pager time to lay out page 0 again before its row is looked up.
        runFor(100);
        inRow(pager, "我发的话题", R.id.base_layout).performClick();
        CircleActivity circle = next(topics, CircleActivity.class);
        waitFor(() -> shows(circle, "上海的房子和室友"));
    }
}
