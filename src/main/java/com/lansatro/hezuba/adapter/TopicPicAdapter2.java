/*
 * Grid adapter over a list of picture URL strings, used as the picture grid inside topic list
 * rows. setPicUrls replaces the list and refreshes the grid. Each getView call creates an
 * ImageView cell and loads its URL when the URL is not empty.
 */
package com.lansatro.hezuba.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

public class TopicPicAdapter2 extends BaseAdapter {

    /**
     * Null until setPicUrls is called; getCount then reports 0 cells.
     */
    private List<String> picUrls;

    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picUrls == null ? 0 : picUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return picUrls == null ? null : picUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new cell instead of reusing one.
        ImageView image = (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_grid_pic, parent, false);

        String s = picUrls.get(position);
        // An empty URL leaves the cell showing whatever the inflated layout provides.
        if (!TextUtils.isEmpty(s)) {
            ImageUtil.display(image, s);
        }
        return image;
    }
}
