/*
 * Backs a ListView-style list of ApartmentModel rows. Each row inflates the apartment item layout
 * once and caches its four views in a holder stored as the view's tag. On every call the row is
 * refilled from the model at that position. The list passed to the constructor is read directly on
 * each call, so its size and order decide the rows.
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
import com.lansatro.hezuba.model.ApartmentModel;
import com.lansatro.hezuba.utils.ImageUtil;

import java.util.List;

public class ApartmentAdapter2 extends BaseAdapter {
    private static final String TAG = ApartmentAdapter2.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private List<ApartmentModel> apartments;

    public ApartmentAdapter2(Context context, List<ApartmentModel> apartments) {
        this.context = context;
        this.apartments = apartments;
        // The inflater comes from the constructor's context and is reused for every new row.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return apartments.size();
    }

    @Override
    public Object getItem(int location) {
        return apartments.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ApartmentItemHolder holder;
        if (view == null) {
            holder = new ApartmentItemHolder();
            // Only a null convertView is inflated; a recycled view reuses the holder kept in its
            // tag.
            view = inflater.inflate(R.layout.layout_apartment_item, null);
            holder.picture = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.text);
            holder.cost = (TextView) view.findViewById(R.id.tv_cost);
            holder.address = (TextView) view.findViewById(R.id.texts);
            view.setTag(holder);
        } else {
            holder = (ApartmentItemHolder) view.getTag();
        }
        ApartmentModel model = apartments.get(position);
        if (model != null) {
            holder.title.setText(model.getTitle() == null ? null : model.getTitle());
            holder.cost.setText(model.getMoney());
            // Address and location are joined with "---", e.g. "Main St" and "Downtown" give "Main
            // St---Downtown"; a null part appears as the text "null".
            holder.address.setText(model.getAddress() + "---" + model.getLocation());
            ImageUtil.display(holder.picture, model.getPic());
        }
        return view;
    }


    private static class ApartmentItemHolder {
        private ImageView picture;
        public TextView title, cost, address;
    }
}
