/*
 * Builds the attachment panel of the chat toolbar: initData copies the AttachmentData.ITEMS table
 * into the shared static items field, works out the page size and page count, then calls
 * initViews. initViews slices the table page by page through getPageItems, puts each slice in a
 * GridView inside the ViewPager, and adds one indicator dot per page when there is more than one
 * page. Swiping updates the dots. Tapping a cell goes first to the optional item click listener
 * and then, by the cell's type, to one AttachmentListener callback.
 */
package com.lansatro.hezuba.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.AttachmentGridAdapter;
import com.lansatro.hezuba.adapter.ChatBottomViewPagerAdapter;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 底部聊天工具条 - 附件面板
 */
@ContentView(R.layout.fragment_chat_bottom_attachment)
@SuppressLint("ValidFragment")
public class ChatBottomAttachmentFragment extends BaseFragment {

    /**
     * Column counts; in this class only SPAN_SMALL is used, to size a page as two rows of four
     * cells.
     */
    public static final int SPAN_LARGE = 2;
    public static final int SPAN_SMALL = 4;
    private static final String TAG3 = ChatBottomAttachmentFragment.class.getSimpleName();

    @ViewInject(R.id.chat_bottom_attachment_viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.chat_bottom_attachment_navigator)
    private ViewGroup navigatorPanel;

    /**
     * Stays 0 until initData runs; initViews builds no pages while pageCount is 0.
     */
    private int pageCount = 0;

    private int pageSize = 0;

    /**
     * Receives the typed callbacks; when it is null, taps reach only itemClickListener.
     */
    private AttachmentListener listener;

    private AdapterView.OnItemClickListener itemClickListener;

    public ChatBottomAttachmentFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ChatBottomAttachmentFragment(AttachmentListener listener) {
        super();
        this.listener = listener;
    }

    public void setAttachmentListener(AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int[][] items = AttachmentData.ITEMS;
        // Stored in a static field, so the table is shared by every instance and read by
        // getPageItems.
        AttachmentData.items = items;
        pageSize = SPAN_SMALL * 2;
        // Ceiling division: with the 3 rows of ITEMS and pageSize 8, (3 + 7) / 8 = 1 page, so no
        // indicator dots are drawn.
        pageCount = (items.length + pageSize - 1) / pageSize;
        // Must follow the two assignments above, since initViews loops over pageCount and
        // getPageItems uses pageSize.
        initViews();
        LogUtils.logVerbose(TAG3, "");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 初始化附件分页和页码指示器
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<View> pageViews = new ArrayList<View>();
        // Cleared first so that calling initViews again does not append a second set of dots.
        navigatorPanel.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) inflater.inflate(R.layout.layout_attachment_grid, null);
            AttachmentGridAdapter adapter = new AttachmentGridAdapter(getActivity(), getPageItems(i));
            gridView.setOnItemClickListener(gridItemClickListener);
            gridView.setAdapter(adapter);
            pageViews.add(gridView);

            // A single page gets no dots, which leaves navigatorPanel empty so onPageSelected has
            // nothing to update.
            if (pageCount > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DensityUtil.dpToPx(getActivity(), 9);
                params.rightMargin = DensityUtil.dpToPx(getActivity(), 9);
                ImageView navi = new ImageView(getActivity());
                // Page 0 is shown first, so its dot starts highlighted.
                if (i == 0) {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_selected);
                } else {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_normal);
                }
                navigatorPanel.addView(navi, params);
            }
        }
        viewPager.setPageMargin(3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // With no pages the adapter is left unset instead of being bound to an empty list.
        if (pageViews.size() > 0) {
            ChatBottomViewPagerAdapter adapter = new ChatBottomViewPagerAdapter(pageViews);
            viewPager.setAdapter(adapter);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Dot i stands for page i, so the selected position picks the highlighted dot; every
            // child is cast to ImageView, matching what initViews adds.
            for (int i = 0; i < navigatorPanel.getChildCount(); i++) {
                ImageView navi = (ImageView) navigatorPanel.getChildAt(i);
                if (i == position) {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_selected);
                } else {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // grid event
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwarded before the typed dispatch, with the same arguments.
            if (itemClickListener != null)
                itemClickListener.onItemClick(parent, view, position, id);
            if (listener != null) {
                // Relies on the cell view carrying an AttachmentViewHolder tag whose typeId is the
                // first column of its ITEMS row.
                AttachmentGridAdapter.AttachmentViewHolder holder = (AttachmentGridAdapter.AttachmentViewHolder) view.getTag();
                // A type value without a case falls through with no callback.
                switch (holder.typeId) {
                    case AttachmentData.TYPE_SMILEY:
                        listener.onSmileyClick();
                        break;
                    case AttachmentData.TYPE_PHOTO:
                        listener.onPhotoClick();
                        break;
                    case AttachmentData.TYPE_POSITION:
                        listener.onPositionClick();
                        break;
                    case AttachmentData.TYPE_PICTURE:
                        listener.onPictureClick();
                        break;
                    case AttachmentData.TYPE_CARD:
                        listener.onVisitingCardClick();
                        break;
                }
            }
        }
    };

    public interface AttachmentListener {
        void onSmileyClick();

        void onPositionClick();

        void onPhotoClick();

        void onPictureClick();

        void onVisitingCardClick();
    }

    /**
     * 数据源
     */
    public static class AttachmentData {

        public static final int TYPE_SMILEY = 0;
        public static final int TYPE_PHOTO = 1;
        public static final int TYPE_PICTURE = 2;
        public static final int TYPE_POSITION = 5;
        public static final int TYPE_CARD = 7;
        /**
         * Filled from ITEMS by initData and null until then, so getPageItems must not run earlier.
         */
        public static int[][] items = null;
        /**
         * 类型， 图标 ID ， 描述ID
         */
        public static final int ITEMS[][] = new int[][]{
                {TYPE_PHOTO, R.drawable.selector_chat_attachment_photo_selector, R.string.attachment_panel_photo},
                {TYPE_PICTURE, R.drawable.selector_chat_attachment_picture, R.string.attachment_panel_picture},
                {TYPE_POSITION, R.drawable.selector_chat_attachment_location, R.string.attachment_panel_position},
        };
    }

    // 获取第N页的所有Items[][]元素
    private int[][] getPageItems(int page) {
        // Half-open range [start, end): for page 0 with pageSize 8 and 3 rows, start is 0 and end
        // is min(8, 3) = 3, giving 3 rows; the last page is clipped to the table length.
        final int start = pageSize * page;
        final int end = Math.min(start + pageSize, AttachmentData.items.length);
        int[][] subItems = new int[end - start][];
        for (int i = 0; i < subItems.length; i++) {
            // Rows are assigned by reference, so the adapter gets the same int arrays that the
            // table holds.
            subItems[i] = AttachmentData.items[start + i];
        }
        return subItems;
    }

}
