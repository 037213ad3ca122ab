/*
 * Feeds a grid of house configuration options in which tapping an option's icon toggles whether it
 * is chosen. Each model carries its own selected flag, which picks the icon resource, and the
 * adapter keeps a parallel list of chosen models. setConfigs rebuilds that list from the models'
 * flags. Each click flips one model's flag, adds it to or removes it from the list, passes the
 * list to the hosting PublishHouseActivity, and redraws. getSelectedConfigs returns that same live
 * list object, so callers see later clicks.
 */
package com.lansatro.hezuba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.ui.activity.PublishHouseActivity;
import com.lansatro.hezuba.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布房屋用的适配器
 */
public class HouseConfigAdapter2 extends BaseAdapter {

    private static final String TAG = HouseConfigAdapter2.class.getSimpleName();
    /**
     * When false, getView attaches no click listener, so the grid only displays the options.
     */
    private boolean selectable = true;
    private Context context;
    private List<HouseConfigValueModel> configs;
    // 已经点击的房源配置信息
    private ArrayList<HouseConfigValueModel> selectedConfigs;

    public HouseConfigAdapter2(Context context, List<HouseConfigValueModel> configs) {
        this.context = context;
        this.configs = configs;
        selectedConfigs = new ArrayList<>();
    }

    /**
     * This constructor leaves the context, configs and selected list null. The grid stays empty
     * until setConfigs is called, and the activity callback is never made because a null context
     * fails the instanceof test.
     */
    public HouseConfigAdapter2(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * 设置房源配置，并记录其中已选中的配置
     *
     * @param configs
     */
    public void setConfigs(List<HouseConfigValueModel> configs) {
        this.configs = configs;
        // Clears the previous selection before collecting. The selected list is only filled when
        // it already exists, which after the boolean constructor is not until the first click
        // creates it.
        notifyDataSetChanged();
        //检查选中的配置有哪些
        if (selectedConfigs != null) {
            selectedConfigs.clear();
        }
        if (configs != null && configs.size() > 0) {
            if (selectedConfigs != null) {
                for (HouseConfigValueModel config : configs) {
                    if (config.isSelected()) {
                        selectedConfigs.add(config);
                    }
                }
                LogUtils.logVerbose(TAG, "已选中的房屋配置工：" + selectedConfigs.size() + "分别是：" + selectedConfigs);
            }
        }
    }

    /**
     * 返回已选中的配置
     *
     * @return
     */
    public ArrayList<HouseConfigValueModel> getSelectedConfigs() {
        return selectedConfigs;
    }

    @Override
    public int getCount() {
        return configs == null ? 0 : configs.size();
    }

    @Override
    public Object getItem(int i) {
        return configs == null ? null : configs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {
        ConfigViewHolder holder = null;
        if (view == null) {
            holder = new ConfigViewHolder();
            view = LayoutInflater.from(HezubaApplication.getInstance()).inflate(R.layout.gridview_item_house_config_choose, null);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.toggleView = view.findViewById(R.id.view_toggle);
            view.setTag(holder);
        } else {
            holder = (ConfigViewHolder) view.getTag();
        }

        // Reads the list without a null check, so getView is only reached when getCount is
        // non-zero, which means configs is non-null.
        HouseConfigValueModel model = configs.get(pos);
        LogUtils.logVerbose(TAG, "model:" + model);
        if (model != null) {
            // The model's selected flag picks between its two icon resources, so the redraw after
            // a click shows the new state.
            if (model.isSelected()) {
                int resId = model.getSelectedResId();
                holder.imageView.setImageResource(resId);
            } else {
                int resId = model.getResId();
                holder.imageView.setImageResource(resId);
            }
            holder.nameView.setText(model.getName());
        }
        //如果不能选择，则不给点击事件
        holder.imageView.setOnClickListener(selectable && model != null ? new ConfigClickListener(model, pos) : null);
        return view;
    }

    /**
     * 每次点击时需要进行两种处理：一是将选中的tag放进集合，这样多次点击后为最新的状态；
     * 二是对该model点亮
     */
    private class ConfigClickListener implements View.OnClickListener {

        /**
         * The listener holds the model itself, so a click changes the same object that is held in
         * configs.
         */
        private HouseConfigValueModel model;
        private int position;

        public ConfigClickListener(HouseConfigValueModel model, int position) {
            this.model = model;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //如果没有id，则不让点击
            if (TextUtils.isEmpty(model.getId())) {
                return;
            }
            if (selectedConfigs == null) {
                // Created on first click when the adapter was built with the boolean constructor.
                selectedConfigs = new ArrayList<>();
            }
            // 再次点击时为撤销状态
            if (model.isSelected()) {
                model.setIsSelected(false);
                // List.remove(Object) removes the first element equal to the model by its equals
                // method.
                selectedConfigs.remove(model);
            } else {
                model.setIsSelected(true);
                selectedConfigs.add(model);
            }
            // The host activity receives the live selected list, not a copy.
            if (context instanceof PublishHouseActivity) {
                ((PublishHouseActivity) context).onConfigSelected(selectedConfigs);
            }
            LogUtils.logVerbose(TAG, "点击后，" + model.toString() + "，选中状态" + model.isSelected());
            LogUtils.logVerbose(TAG, "点击后，选中的配置共有" + selectedConfigs.size() + ",分别是：" + selectedConfigs.toString());
            // Redraws so the clicked icon switches to its selected or unselected resource.
            notifyDataSetChanged();
        }
    }

    private static class ConfigViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private View toggleView;
    }
}
