/*
 * Adapts a table of int rows to grid cells. In each row, index 0 is a type id kept on the holder,
 * index 1 an image resource and index 2 a string resource. getView creates a holder once per new
 * cell and reuses it through the view tag on later calls. The icon, text and transparent
 * background are set on every call. The fields holder and currentRow are shared and overwritten on
 * each call, so they only reflect the last position bound.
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

public class AttachmentGridAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Each row must have at least three entries, since getView reads indexes 0, 1 and 2.
     */
    int[][] items;
    AttachmentViewHolder holder;
    int[] currentRow;

    public AttachmentGridAdapter(Context context, int[][] items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        currentRow = items[position];
        if (null == view) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied; the GridView supplies its own.
            view = inflater.inflate(R.layout.grid_item_attachment, null);
            holder = new AttachmentViewHolder();
            holder.bindViews(currentRow[0], view);
        } else {
            holder = (AttachmentViewHolder) view.getTag();
            // bindViews only runs for new cells, so a recycled cell's holder must get the new
            // row's type id here.
            holder.typeId = currentRow[0];
        }
        holder.iconView.setImageResource(currentRow[1]);
        // An int passed to setText is looked up as a string resource id, not printed as a number.
        holder.nameView.setText(currentRow[2]);
        view.setBackgroundResource(R.color.transparent);
        return view;
    }


    public class AttachmentViewHolder {
        TextView nameView;
        ImageView iconView;
        public int typeId;

        public void bindViews(int typeId, View convertView) {
            this.typeId = typeId;
            nameView = (TextView) convertView.findViewById(R.id.grid_item_attachment_name);
            iconView = (ImageView) convertView.findViewById(R.id.grid_item_attachment_icon);
            // The tag links the cell to its holder so that the recycled branch can retrieve it
            // without new lookups.
            convertView.setTag(this);
        }
    }
}
