/*
 * Exercises a circle's page and the topic composer against the test backend. Tests set up data
 * through api calls made as other users, sign in a fresh account with signInAs, and open
 * CircleActivity with the intent the circle lists use. They check the header, pinned topics and
 * paging, joining and quitting through the header's icon, posting a topic with pictures and
 * captions, and the composer's title and content checks. Every state change is also checked
 * against the backend's "mine" lists.
 */
package com.lansatro.hezuba.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.SendTopicActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** A circle's page: header, pinned and paged topics, join and quit; posting a topic. */
public class CircleTest extends CircleTestBase {

    @Test
    public void circlePageShowsHeaderPinnedAndPagedTopicsAndJoinsAndQuits() throws Exception {
        // Another user joins circle 2 and posts eleven topics, which is more than the ten a first
        // page holds.
        String other = session(newMobile());
        api("circle/join", other, "circleId", "2");
        for (int i = 1; i <= 11; i++) {
            api("circle/topic/publish", other, "circleId", "2", "title", "分页话题" + i, "content", "内容" + i);
        }
        String mobile = newMobile();
        signInAs(mobile);

        CircleActivity circle = openCircle("2").get();
        View root = circle.getWindow().getDecorView();
        waitFor(() -> shows(root, "聊聊合租的那些事") && shows(root, "分页话题11"));
        // ten topics, then the next page when the list is scrolled to its end
        RecyclerView list = circle.findViewById(R.id.recycler_view);
        scrollToEnd(list);
        // After the scroll the adapter must hold 2 + 1 + 12 + 1 = 16 rows. The sum is written part
        // by part, and 12 counts the topic rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 1 + 12 + 1);
        scrollToEnd(list);
        // The oldest posted topic and the circle's older topic are only reached through the second
        // page.
        assertTrue(shows(root, "分页话题1") && shows(root, "合租怎么分摊水电"));

        // pinned topics of circle 1 come first, under the header
        CircleActivity circle1 = openCircle("1").get();
        View root1 = circle1.getWindow().getDecorView();
        waitFor(() -> shows(root1, "圈子须知") && shows(root1, "望京有没有一起合租的"));

        // join, then quit, with the header's button
        click(circle1, R.id.layout_plus);
        // The join state shows only in the icon, read as its drawable resource id: quan_list_del
        // once joined, quan_list_add once quit. The backend's circle/mine count of 1, then 0,
        // confirms each step.
        waitFor(() -> icon(circle1.findViewById(R.id.iv_quanzi_plus)) == R.drawable.quan_list_del);
        assertEquals(1, api("circle/mine", session(mobile)).getJSONArray("value").length());
        click(circle1, R.id.layout_plus);
        waitFor(() -> icon(circle1.findViewById(R.id.iv_quanzi_plus)) == R.drawable.quan_list_add);
        assertEquals(0, api("circle/mine", session(mobile)).getJSONArray("value").length());
    }

    @Test
    public void postingATopicWithAPictureShowsItOnTheCirclePage() throws Exception {
        String mobile = newMobile();
        signInAs(mobile);
        ActivityController<CircleActivity> controller = openCircle("1");
        CircleActivity circle = controller.get();
        waitFor(() -> shows(circle, "圈子须知"));

        // not a member yet: asked to join first
        click(circle, R.id.iv_send_topic);
        // Tapping post before joining asks first, and confirming that dialog joins the circle.
        confirm();
        waitFor(() -> icon(circle.findViewById(R.id.iv_quanzi_plus)) == R.drawable.quan_list_del);
        click(circle, R.id.iv_send_topic);
        SendTopicActivity send = next(circle, SendTopicActivity.class);

        // a picture from the image selector, with a caption
        click(send, R.id.layout_add_topic_pic);
        Intent pick = Shadows.shadowOf(send).getNextStartedActivity();
        // The image selector is asked for at most nine pictures.
        assertEquals(9, pick.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        File picture = new File(send.getFilesDir(), "room.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bytes decoded from the inline Base64 string are written to a real file, so the
            // path handed back as a selection exists.
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // This stands in for the user picking that file in the selector, returned as its result
        // with RESULT_OK.
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        runFor(100);
        RecyclerView pics = send.findViewById(R.id.list_add_pic);
        assertEquals(1, pics.getAdapter().getItemCount());
        type(send, R.id.edt_pic_content, "我的房间");
        // a second picture, added after the first one's caption
        click(send, R.id.layout_add_topic_pic);
        Shadows.shadowOf(send).receiveResult(Shadows.shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        runFor(100);
        assertEquals(2, pics.getAdapter().getItemCount());

        type(send, R.id.edt_title, "找室友一起住望京");
        type(send, R.id.edt_content, "两居室招一人");
        // The circle page is paused while the composer is in front and resumed after it finishes,
        // so it reloads and shows the new topic.
        controller.pause();
        click(send, R.id.tv_send);
        waitFor(send::isFinishing);
        controller.resume();
        waitFor(() -> shows(circle, "找室友一起住望京"));
        JSONArray mine = api("circle/topic/mine", session(mobile)).getJSONArray("value");
        assertEquals("找室友一起住望京", mine.getJSONObject(0).getString("title"));
        // Index 0 of circle/topic/mine is taken to be the new topic, with its pictures in the
        // order they were added.
        assertEquals("我的房间", mine.getJSONObject(0).getJSONArray("contentPic").getJSONObject(0).getString("desc"));
        assertEquals("", mine.getJSONObject(0).getJSONArray("contentPic").getJSONObject(1).getString("desc"));
    }

    @Test
    public void sendTopicChecksTitleAndContent() throws Exception {
        signInAs("13800000002");
        CircleActivity circle = openCircle("1").get();
        waitFor(() -> shows(circle, "圈子须知"));
        click(circle, R.id.iv_send_topic);
        SendTopicActivity send = next(circle, SendTopicActivity.class);
        EditText title = send.findViewById(R.id.edt_title);
        EditText content = send.findViewById(R.id.edt_content);

        title.setText("标题");
        // Content made only of spaces counts as empty.
        content.setText("   ");
        click(send, R.id.tv_send);
        waitToast("请输入标题和内容");
        // Four runs of ten characters plus one give 41 characters, one over the 40-character
        // limit.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        content.setText("内容");
        click(send, R.id.tv_send);
        waitToast("标题不能超过40个字");
        runFor(500);
        assertFalse(send.isFinishing());
    }
}
