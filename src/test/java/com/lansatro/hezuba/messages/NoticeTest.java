/*
 * Opens the notices screen from the messages tab and checks the roommate and circle notice lists
 * against replies posted through api calls. notices signs a user in, switches MainActivity to the
 * messages tab and clicks the row at the given adapter position. It returns the
 * RoommateMsgAcitivity that click starts, and count and tapFirst then read and act on that
 * screen's list. The first test posts eleven replies so the roommate list needs one load-more. The
 * second posts one circle reply and also checks an account with no notices.
 */
package com.lansatro.hezuba.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.ui.activity.CircleActivity;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.ui.activity.RentDetailActivity;
import com.lansatro.hezuba.ui.activity.RoommateMsgAcitivity;
import com.lansatro.hezuba.ui.fragment.MessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The system notices (roommate and circle) of the signed-in user, from the messages tab. */
public class NoticeTest extends MessagesBase {

    /** The notices screen that the messages tab's row at the position opens. */
    static RoommateMsgAcitivity notices(String mobile, int position) throws Exception {
        launch();
        signIn(mobile, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.layout_message).isEnabled());
        click(main, R.id.layout_message);
        RecyclerView rows = page(main, MessageFragment.class).findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null until the adapter is filled and the row
        // laid out, so this wait guards the dereference on the next line.
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        // Position 0 is the roommate notices row and position 1 the circle row, as the two tests
        // use them; both open the same screen class.
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.message_layout_view).performClick();
        return next(main, RoommateMsgAcitivity.class);
    }

    /** The notices listed (the list's adapter adds two header rows and the load-more footer). */
    static int count(RoommateMsgAcitivity screen) {
        // Worked example: ten notices give an item count of 13 and a result of 10, while an empty
        // list gives 3 and a result of 0, which the last test checks.
        return ((IRecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount() - 3;
    }

    /**
     * Clicks the roommate_msg_view of the first attached child that has one, passing over header
     * and footer rows that lack it, and does nothing when no laid-out child has it.
     */
    static void tapFirst(RoommateMsgAcitivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.roommate_msg_view);
            if (card != null) {
                card.performClick();
                return;
            }
        }
    }

    @Test
    public void roommateNoticesPageAndOpenTheListing() throws Exception {
        String zhang = session("13800000003");
        // Eleven replies under typeId 2 and typeValueId 2 are one more than the first page shows,
        // so exactly one load-more is needed.
        for (int i = 1; i <= 11; i++) {
            api("topic/reply", zhang, "typeId", "2", "typeValueId", "2", "content", "第" + i + "条评论");
        }
        RoommateMsgAcitivity screen = notices("13800000002", 0);
        waitFor(() -> count(screen) > 0);
        assertEquals(screen.getString(R.string.roommate_msg), text(screen, R.id.tv_custom_title));
        assertEquals(10, count(screen));
        // The eleventh reply is already on the first page, so notices are listed newest first.
        assertTrue(shows(screen.findViewById(R.id.recycler_view), "张先生 评论了你的帖子：第11条评论"));
        scrollToEnd(screen.findViewById(R.id.recycler_view));
        waitFor(() -> count(screen) == 11);
        scrollToEnd(screen.findViewById(R.id.recycler_view)); // no more
        // The second scroll must load nothing; running for 500 ms gives any load a chance to land
        // before the count is checked again.
        runFor(500);
        assertEquals(11, count(screen));

        tapFirst(screen);
        // The notice opens the listing it was about, with the typeId and typeValueId the replies
        // were posted under.
        Intent open = started(screen, RentDetailActivity.class);
        assertEquals("2", open.getStringExtra("typeId"));
        assertEquals("2", open.getStringExtra("typeValueId"));
    }

    @Test
    public void circleNoticesOpenTheCircleAndNoNoticesSaySo() throws Exception {
        // One reply by another account to topic 1 becomes a circle notice for the account checked
        // below.
        api("circle/topic/reply/publish", session("13800000001"), "topicId", "1", "content", "收到");
        RoommateMsgAcitivity screen = notices("13800000002", 1);
        waitFor(() -> count(screen) > 0);
        assertTrue(shows(screen.findViewById(R.id.recycler_view), "小王 回复了你的话题：圈子须知"));
        tapFirst(screen);
        Intent open = started(screen, CircleActivity.class);
        assertEquals("1", open.getStringExtra("circleId"));

        RoommateMsgAcitivity none = notices("13800000003", 1);
        // An account without circle notices gets the error tips and a list holding only the two
        // headers and the footer.
        waitFor(() -> none.findViewById(R.id.tv_error_tips).getVisibility() == View.VISIBLE);
        assertEquals(0, count(none));
    }
}
