/*
 * Feeds an emoticon grid in which each cell shows an animated gif, an emoji character or an icon
 * image, depending on the item's type and position. The list is held by reference from the
 * constructor or setEmoticons, and clearEmoticons empties that same list. getView inflates
 * grid_item_emoticon, sizes the image view by type when a cell is first created, fills it in, and
 * sets the cell's tag to its Emojicon so code that holds the view can read its item.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.emoticon.Emojicon;
import com.lansatro.hezuba.utils.DensityUtil;
import com.lansatro.hezuba.utils.EmoticonUtil;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class EmoticonPanelAdapter extends BaseAdapter {
    protected static final String TAG = "EmoticonPanelAdapter";
    private ArrayList<Emojicon> emoticons = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private EmoticonUtil emoticonHelper;
    /**
     * Without a list the adapter starts with an empty one, so getCount is 0 until setEmoticons is
     * called.
     */
    public EmoticonPanelAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.emoticonHelper = EmoticonUtil.getInstance(context);
    }

    public EmoticonPanelAdapter(Context context, ArrayList<Emojicon> emts) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.emoticonHelper = EmoticonUtil.getInstance(context);
        assignEmoticons(emts);
    }

    /**
     * Only swaps the reference; nothing here calls notifyDataSetChanged.
     */
    public void setEmoticons(ArrayList<Emojicon> emts) {
        assignEmoticons(emts);
    }

    /**
     * Because assignEmoticons keeps the caller's reference, this empties the caller's list too.
     */
    public void clearEmoticons() {
        emoticons.clear();
    }

    private void assignEmoticons(ArrayList<Emojicon> emts) {
        this.emoticons = emts;
    }

    @Override
    public int getCount() {
        return this.emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return this.emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Emojicon emt = this.emoticons.get(position);
        // Layout params are set only when a cell is inflated. Type 4 gets a 50 dp square gif view
        // and other types a 25 dp square image view, both centred. A recycled cell keeps the size
        // from the item it was created for.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_emoticon, null);
            emoticonImage = (ImageView) convertView.findViewById(R.id.iv_emoticon);// 表情图
            gifImage = (GifImageView) convertView.findViewById(R.id.tv_gif_emoticon);// 表情图
            emojiText = (TextView) convertView.findViewById(R.id.tv_emojicon_icon);
            // type 4 is a dynamic (gif) emoticon
            if (emt.getType() == 4) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 50.0F), DensityUtil.dp2px(context, 50.0F));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                gifImage.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 25.0F), DensityUtil.dp2px(context, 25.0F));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                emoticonImage.setLayoutParams(layoutParams);
            }
        } else {
            // There is no view holder, so a recycled cell looks up its child views again on every
            // call.
            emoticonImage = (ImageView) convertView.findViewById(R.id.iv_emoticon);// 表情图
            gifImage = (GifImageView) convertView.findViewById(R.id.tv_gif_emoticon);// 表情图
            emojiText = (TextView) convertView.findViewById(R.id.tv_emojicon_icon);
        }
        try {
            //动态表情
            if (emt.getType() == 4) {
                LogUtils.debug(TAG, "动态表情");
                gifImage.setImageResource(emt.getIconRes());
            } else {
                // Among non-gif items only the last position draws an icon image; all others show
                // emoji text. With 21 items, position 20 shows the image and positions 0 to 19
                // show text.
                if (position == this.getCount() - 1) {
                    emojiText.setVisibility(View.GONE);
                    emoticonImage.setImageResource(emt.getIconRes());
                    emoticonImage.setVisibility(View.VISIBLE);
                } else {
                    emoticonImage.setVisibility(View.GONE);
                    emojiText.setVisibility(View.VISIBLE);
                    emojiText.setText(emt.getEmoji());
                }
            }
        } catch (Exception ex) {
            LogUtils.error(TAG, "tvGifEmoticon.setImageResource", ex);
        }
        convertView.setTag(emt);
        return convertView;
    }

    /**
     * These fields are shared by every getView call and overwritten on each one; they only ever
     * point at the cell currently being built.
     */
    ImageView emoticonImage = null;
    GifImageView gifImage = null;
    TextView emojiText = null;

}
