/*
 * Fills grid cells from a table of int rows, where each row holds an action id, a drawable
 * resource and a string resource in that order. getView inflates grid_item_attachment only when no
 * recycled view is given and keeps a ViewHolder as the view's tag. On reuse it just updates the
 * holder's action id, then rebinds the icon, the label and a transparent background.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.R;

public class AttachmentPanelAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater mInflager = null;
    int[][] data;
    /**
     * curData and mViewHolder hold only the row and holder of the latest getView call, and each
     * call overwrites them.
     */
    int[] curData;
    AttachmentPanelAdapter.ViewHolder mViewHolder;

    public AttachmentPanelAdapter(Context context,int[][] data) {
        this.data = data;
        mContext = context;
        mInflager = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 复用Adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //1)根据position 获取curData
        curData = data[position];
        if (convertView == null) {
            convertView = mInflager.inflate(R.layout.grid_item_attachment, null);
            mViewHolder = new AttachmentPanelAdapter.ViewHolder();
            mViewHolder.findIdsAndSetTags(curData[0],convertView);
        } else {
            mViewHolder = (AttachmentPanelAdapter.ViewHolder) convertView.getTag();
            mViewHolder.actionId = curData[0];
        }
        mViewHolder.icon.setImageResource(curData[1]);
        // The int overload of setText treats curData[2] as a string resource id, not as digits to
        // print.
        mViewHolder.name.setText(curData[2]);
        convertView.setBackgroundResource(R.color.transparent);
        return convertView;
    }

    public class ViewHolder {
        public int actionId;
        TextView name;
        ImageView icon;

        public void findIdsAndSetTags(int itemId, View convertView) {
            actionId = itemId;
            name = (TextView) convertView.findViewById(R.id.grid_item_attachment_name);
            icon = (ImageView) convertView.findViewById(R.id.grid_item_attachment_icon);
            // The tag lets getView's reuse branch skip the findViewById lookups.
            convertView.setTag(this);

        }
    }

}
