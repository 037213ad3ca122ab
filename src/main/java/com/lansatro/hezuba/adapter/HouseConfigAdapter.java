/*
 * Supplies a grid of house configuration options, each shown as an icon and a name. The icon
 * switches between a selected and an unselected drawable depending on the item. Callers fill the
 * list through setConfigs, which redraws the grid; until then the grid has no items.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.HouseConfigValueModel;

import java.util.List;

public class HouseConfigAdapter extends BaseAdapter {
    private static final String TAG = HouseConfigAdapter.class.getSimpleName();
    private Context context;
    private List<HouseConfigValueModel> configs;

    public HouseConfigAdapter(Context context) {
        this.context = context;
    }

    public void setConfigs(List<HouseConfigValueModel> configs) {
        this.configs = configs;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero items, which keeps getView from being called before setConfigs.
        return configs == null ? 0 : configs.size();
    }

    @Override
    public Object getItem(int location) {
        return configs == null ? null : configs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ConfigItemHolder holder;
        if (view == null) {
            holder = new ConfigItemHolder();
            // Inflation uses the application instance from HezubaApplication rather than the
            // constructor's context, and passes no parent.
            view = LayoutInflater.from(HezubaApplication.getInstance()).inflate(R.layout.layout_gridview_item_house_config, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_image);
            holder.name = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ConfigItemHolder) view.getTag();
        }
        HouseConfigValueModel model = configs.get(position);
        if (model != null) {
            // isSelected decides which of the model's two drawable resource ids is drawn.
            if (model.isSelected()) {
                holder.icon.setImageResource(model.getSelectedResId());
            } else {
                holder.icon.setImageResource(model.getResId());
            }
            holder.name.setText(model.getName());
        }
        return view;
    }


    private static class ConfigItemHolder {
        private ImageView icon;
        private TextView name;
    }
}
