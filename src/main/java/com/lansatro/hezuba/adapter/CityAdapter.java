/*
 * RecyclerView adapter that shows city names from a list of CommonModel. setCities replaces the
 * list and refreshes it. onCreateViewHolder and onBindViewHolder delegate to createCityViewHolder
 * and bindCity. A tap on a row's name view forwards that row's position to the registered
 * OnItemClickListener, if one is set.
 */
package com.lansatro.hezuba.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter {

    private static final String TAG = CityAdapter.class.getSimpleName();

    /**
     * Null until setCities is called; getItemCount treats null as zero rows.
     */
    private ArrayList<CommonModel> cities;
    /**
     * Read at click time, so a listener set after rows are bound still receives taps.
     */
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCityViewHolder is the only source of holders here.
        bindCity((CityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    public void setCities(ArrayList<CommonModel> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    public CityViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_choose_city, parent, false);
        return new CityViewHolder(view);
    }

    /**
     * The position captured by the click listener is the one at bind time. It is not recomputed if
     * rows move without a rebind.
     */
    public void bindCity(CityViewHolder holder, final int position) {
        CommonModel city = cities.get(position);
        holder.nameView.setText(city.getName());

        if (holder.nameView != null) {
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        // Logs every bind, including rebinds of recycled rows.
        LogUtils.log(TAG, "city:" + city.getName());
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameView =  (TextView) itemView.findViewById(R.id.tv_city);
        }
    }


    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
