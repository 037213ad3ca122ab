/*
 * Builds the emoji panel of the chat toolbar. initData creates the inflater and runs setupPager.
 * setupPager binds a pager adapter, adds the single emoji tab (selecting it when nothing is
 * selected, then hiding the tab row) and calls refreshPages. refreshPages reads the selected
 * model's type to decide cells per page and columns, builds one GridView per page from
 * getEmojiPage, and adds indicator dots when there is more than one page. Tab taps change
 * selectedModel and rebuild the pages; cell taps report an emoji, a delete or a GIF choice to the
 * EmoticonListener.
 */
package com.lansatro.hezuba.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.adapter.ChatBottomViewPagerAdapter;
import com.lansatro.hezuba.adapter.EmoticonPanelAdapter;
import com.lansatro.hezuba.emoticon.Emojicon;
import com.lansatro.hezuba.emoticon.codec.PeopleEmojis;
import com.lansatro.hezuba.model.EmoticonModel;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.EmoticonUtil;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 底部聊天工具条的表情面板
 */
@ContentView(R.layout.fragment_chat_bottom_emoticon)
@SuppressLint("ValidFragment")
public class ChatBottomEmoticonFragment extends BaseFragment {
    @ViewInject(R.id.chat_bottom_emoticon_viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.chat_bottom_emoticon_tab_panel)
    private ViewGroup tabPanel;//表情Navigation的tab面板 - 用于表情Tab

    @ViewInject(R.id.chat_bottom_emoticon_navigator)
    private ViewGroup navigator;

    @ViewInject(R.id.chat_bottom_emoticon_navigator_panel)
    private View navigatorPanel;

    @ViewInject(R.id.emoticon_download_panel)
    private LinearLayout downloadPanel;

    /**
     * Replaced on every refreshPages call, so the instance made in setupPager is just the first
     * one bound.
     */
    private ChatBottomViewPagerAdapter pagerAdapter;
    /**
     * Set from getItemsPerPage in refreshPages, then read by getEmojiPage, getModelPage and the
     * grid click handler to locate the delete cell.
     */
    private int itemsPerPage = 0;
    private int pageCount = 0;
    private LayoutInflater inflater;

    private EmoticonUtil emoticonHelper;
    private EmoticonListener listener;
    /**
     * Model of the chosen tab. getItemsPerPage, getColumns and the other type checks dereference
     * it, so setupTabs must set it before refreshPages runs.
     */
    private EmoticonModel selectedModel;
    private View tabItemView;//用于表情Tab的View实例
    protected static final String TAG4 = "ChatBottomEmoticonFragment";

    public ChatBottomEmoticonFragment() {
        super();
        emoticonHelper = EmoticonUtil.getInstance(getActivity());
    }

    @SuppressLint("ValidFragment")
    public ChatBottomEmoticonFragment(EmoticonListener listener) {
        super();
        this.listener = listener;
        emoticonHelper = EmoticonUtil.getInstance(context);
    }

    public void setListener(EmoticonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(context);
        setupPager();
        LogUtils.logWarn(TAG4, "onActivityCreated");
    }

    private void setupPager() {
        pagerAdapter = new ChatBottomViewPagerAdapter(viewPager);
        viewPager.setPageMargin(3);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // Order matters: setupTabs sets selectedModel, which refreshPages reads right after.
        setupTabs();//默认选择的Tab
        refreshPages();//刷新列表
    }


    /**
     * Get the items per page depending on the selected emoticon type
     * (type 1: emoji表情, type 4: GIF表情)
     */
    private int getItemsPerPage() {
        // 20 emoji plus the delete cell make 21 cells, exactly 3 rows of the 7 columns below; any
        // other type gets 8 per page in 4 columns.
        return selectedModel.type == 1 ? 20 : 8;
    }

    private int getColumns() {
        return selectedModel.type == 1 ? 7
                : 4;
    }

    private int getEmoticonCount() {
        // Only type 1 has a count; every other type yields 0 and therefore no pages.
        return selectedModel.type == 1 ? emoticonHelper.getDefaultEmoticonCount()
                : 0;
    }

    private int getEmoticonId(int whichEmoticon) {
        // Callers check the index against getEmoticonCount before this array lookup.
        return selectedModel.type == 1 ? PeopleEmojis.emojis[whichEmoticon]
                .getIcon() : 0;
    }

    private String getEmoticonText(int whichEmoticon) {
        return selectedModel.type == 1 ? PeopleEmojis.emojis[whichEmoticon]
                .getEmoji() : "";
    }

    /**
     * 默认选择的Tab
     */
    public void setupTabs() {
        tabPanel.removeAllViews();

        //表情Tab - 图标
        tabItemView = inflater.inflate(R.layout.layout_emoticon_tabwidget_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dpToPx(getActivity(), 70),
                DensityUtil.dpToPx(getActivity(), 40));
        int emoticonTabIconSize = DensityUtil.dpToPx(getActivity(), 25);
        RelativeLayout.LayoutParams tabIconLP = new RelativeLayout.LayoutParams(
                emoticonTabIconSize, emoticonTabIconSize);

        ImageView tabIcon = (ImageView) tabItemView.findViewById(R.id.emoticon_tabwidget_item_view);
        tabIcon.setBackgroundResource(R.drawable.selector_house_air_conditioning);
        // The tag is the tab's model; tabClickListener and the default selection below read it
        // back.
        tabItemView.setTag(new EmoticonModel(1));
        tabItemView.setOnClickListener(tabClickListener);
        tabItemView.setOnTouchListener(tabTouchListener);
        tabPanel.addView(tabItemView, params);
        tabIcon.setLayoutParams(tabIconLP);

        // Keeps an existing selection when setupTabs runs again; otherwise the new emoji tab
        // becomes the default.
        if (selectedModel == null) {
            selectedModel = (EmoticonModel) tabItemView.getTag();
            tabItemView.setSelected(true);
        }

        //隐藏Tab面板
        tabPanel.setVisibility(View.INVISIBLE);
    }

    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    LogUtils.logVerbose(TAG4, "emoticon on touch x : " + event.getRawX() + " , y : " + event.getRawY());
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the tab's click listener still
            // fires.
            return false;
        }
    };

    //刷新GridView
    private void refreshPages() {
        navigator.removeAllViews();

        final int emoticonCount = getEmoticonCount();
        // Visibility is reset on every rebuild: the pager and dots are shown, and the download
        // panel is hidden and emptied.
        viewPager.setVisibility(View.VISIBLE);
        navigatorPanel.setVisibility(View.VISIBLE);
        downloadPanel.setVisibility(View.GONE);
        downloadPanel.removeAllViews();

        List<View> pageViews = new ArrayList<View>();
        itemsPerPage = getItemsPerPage();
        // Ceiling division: with 45 emoji and 20 per page, (45 + 19) / 20 = 3 pages; a count of 0
        // gives 0 pages and the loop below does nothing.
        pageCount = (emoticonCount + itemsPerPage - 1) / itemsPerPage;

        pagerAdapter = new ChatBottomViewPagerAdapter(viewPager);
        for (int i = 0; i < pageCount; i++) {
            // A grid the adapter already holds is reused; otherwise a new one is inflated and
            // given the click listener when it is created.
            GridView grid = (GridView) pagerAdapter.getView(i);
            if (grid == null) {
                grid = (GridView) inflater.inflate(R.layout.layout_smiley_grid, null);
                grid.setOnItemClickListener(gridItemClickListener);
            }
            // The column count follows the selected type: 7 for emoji, 4 otherwise.
            grid.setNumColumns(getColumns());
            // An existing EmoticonPanelAdapter just gets the new page data; otherwise a new
            // adapter is made.
            EmoticonPanelAdapter adapter = (EmoticonPanelAdapter) grid.getAdapter();
            if (adapter != null)
                adapter.setEmoticons(getEmojiPage(i));
            else {
                adapter = new EmoticonPanelAdapter(getActivity(), getEmojiPage(i));
            }
            grid.setAdapter(adapter);
            pageViews.add(grid);
            // Dots appear only when there is more than one page; the navigator was emptied at the
            // top, so each rebuild starts with no dots.
            if (pageCount > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DensityUtil.dpToPx(getActivity(), 9);
                params.rightMargin = DensityUtil.dpToPx(getActivity(), 9);
                final ImageView navi = new ImageView(getActivity());
                if (i == 0) {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_selected);
                } else {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_normal);
                }
                navigator.setVisibility(View.VISIBLE);
                navigator.addView(navi, params);
            }

            // This block sits inside the loop, so the pager is rebound after each page is added
            // and ends holding all pageCount grids, showing page 0.
            if (pageViews.size() > 0) {
                pagerAdapter.setViews(pageViews);
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 第page页的表情， 共 itemsPerPage + 1 个， 不足时以空表情补齐， 最后一个为删除按钮
     */
    private ArrayList<Emojicon> getEmojiPage(int page) {
        ArrayList<Emojicon> data = new ArrayList<Emojicon>();
        // First emoji index of the page: page 2 with 20 per page starts at 40.
        final int gifEmoticonStart = itemsPerPage * page;
        // One extra cell beyond itemsPerPage holds the delete button.
        final int pageItemCount = itemsPerPage + 1;
        final int emoticonCount = getEmoticonCount();
        for (int i = 0; i < pageItemCount; i++) {
            final int index = gifEmoticonStart + i;
            String t = "";
            // Indices past the end get empty text, which pads the last page; with 45 emoji, page 2
            // fills cells 0 to 4 with emoji 40 to 44 and pads cells 5 to 20.
            if (index < emoticonCount) {
                getEmoticonId(index);
                t = getEmoticonText(index);
            }
            data.add(new Emojicon(t));
        }
        // The last cell, at position itemsPerPage, always gets the delete icon; if its index is
        // still below the count it also carries that emoji's text, which the click handler does
        // not use for this position.
        data.get(pageItemCount - 1).setIcon(R.drawable.selector_emoji_del);
        return data;
    }

    /**
     * Builds at most itemsPerPage models for the page and stops at getEmoticonCount, with no
     * padding and no delete cell; each model gets the emoji text as both its second and third
     * argument.
     */
    private ArrayList<EmoticonModel> getModelPage(int page) {
        ArrayList<EmoticonModel> data = new ArrayList<EmoticonModel>();
        final int gifEmoticonStart = itemsPerPage * page;
        for (int i = 0; i < itemsPerPage && gifEmoticonStart + i < getEmoticonCount(); i++) {
            final int index = gifEmoticonStart + i;
            int emoticonId = getEmoticonId(index);
            String t = getEmoticonText(index);
            data.add(new EmoticonModel(emoticonId, t, t));
        }
        return data;
    }

    /**
     * 现在Tab模式下， 对于点击有两种情况:
     *
     *
     * 1. 对于普通的Tab : 必须更换背景色
     * 2. 对于GIF的Tab : 更换背景色， 并取消表情Tab的背景
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tab's type comes from the model that setupTabs stored as the view's tag.
            EmoticonModel model = (EmoticonModel) v.getTag();
            // For type 1 and type 4, the clicked tab is highlighted, becomes selectedModel and is
            // the only selected child of tabPanel; any other type leaves the selection unchanged.
            if (model.type == 1) {
                v.setBackgroundColor(getResources().getColor(R.color.color_chat_attachment_bg));
                selectedModel = model;
                final int childCount = tabPanel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = tabPanel.getChildAt(i);
                    if (v.equals(child))
                        child.setSelected(true);
                    else
                        child.setSelected(false);
                }
            } else if (model.type == 4) {
                //GIF
                v.setBackgroundColor(getResources().getColor(R.color.color_chat_attachment_bg));
                //取消表情Tab的高亮
                tabItemView.setBackgroundColor(getResources().getColor(R.color.transparent));
                selectedModel = model;
                final int childCount = tabPanel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = tabPanel.getChildAt(i);
                    if (v.equals(child))
                        child.setSelected(true);
                    else
                        child.setSelected(false);
                }
            }
            // Runs on every tab click and rebuilds the pages for whatever selectedModel now is.
            refreshPages();
        }
    };

    // event
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Dot i matches page i; with a single page the navigator is empty and nothing changes.
            for (int i = 0; i < navigator.getChildCount(); i++) {
                ImageView navi = (ImageView) navigator.getChildAt(i);
                if (i == position) {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_selected);
                } else {
                    navi.setBackgroundResource(R.drawable.chat_bottom_navi_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // grid event
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            LogUtils.logWarn(TAG4, "click emoji");
            // Relies on each cell view carrying its Emojicon as the tag.
            Emojicon emoticon = (Emojicon) view.getTag();
            if (listener != null) {
                // GIF taps pass null as the url, and the Emojicon is not used.
                if (selectedModel.type == 4) {
                    listener.onGifEmoticonClick(null);
                    LogUtils.logVerbose(TAG4, "click gif emoticon");
                } else {

                    // Position itemsPerPage is the extra last cell added by getEmojiPage, for
                    // example cell 20 on an emoji page, and it maps to a delete.
                    if (position == itemsPerPage) {
                        listener.onDeleteClick();
                    } else {
                        // Padding cells also end up here and report empty text.
                        final String text = emoticon.getEmoji();
                        final int emoticonId = emoticon.getIcon();
                        listener.onSmileyEmoticonClick(emoticonId, text);
                    }
                }
            }
        }
    };

    /**
     * Callbacks for taps in the panel; onSmileyEmoticonClick receives the cell's icon id and emoji
     * text.
     */
    public interface EmoticonListener {
        void onGifEmoticonClick(String url);

        void onSmileyEmoticonClick(int emoticonId, CharSequence text);

        void onDeleteClick();
    }

}
