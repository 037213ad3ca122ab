/*
 * Supplies tag names to an AdapterView from the TagValueModel list given at construction. getView
 * inflates the item layout only when no recycled view is passed in. It keeps the name TextView in
 * a holder stored as the view's tag, then writes the name of the tag at that position.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.TagValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 租房tag标签栏adapter
 *
 */

public class TagAdapter extends BaseAdapter {

    private static final String TAG = TagAdapter.class.getSimpleName();

    private Context context;
    private List<TagValueModel> tagValues;
    private List<TagValueModel> tags;
    private ArrayList<TagValueModel> tagCache;

    public TagAdapter(Context context, List<TagValueModel> tagValues) {
        this.context = context;
        this.tagValues = tagValues;
        tagCache = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return tagValues == null ? 0 : tagValues.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list was given; getItemId below is simply the
        // position.
        return tagValues == null ? null : tagValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            holder = new TagViewHolder();
            // Inflated from the application instance rather than the stored context and with a
            // null root, so the root element's layout_ attributes have no parent to apply them and
            // the list supplies default params.
            convertView = LayoutInflater.from(HezubaApplication.getInstance()).inflate(R.layout.layout_rent_tag_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        // Each check guards a missing list, view or entry; when one fails, the recycled view keeps
        // whatever name it last showed.
        if (tagValues != null && tagValues.size() > 0) {
            if (holder.nameView != null) {
                TagValueModel tagValue = tagValues.get(position);
                if (tagValue != null) {
                    holder.nameView.setText(tagValue.getName());
                }
            }
        }
        return convertView;
    }

    private static class TagViewHolder {
        private TextView nameView;
    }
}
