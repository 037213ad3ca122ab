package com.lansatro.hezuba.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.xutils.x;

/**
 * A house facility. Rows are stored in the tb_house_config table together with the drawable ids
 * of its icon (normal and selected). isSelected is screen state only and is not stored.
 */
@DatabaseTable(tableName = "tb_house_config")
public class HouseConfigValueModel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private int resId;

    @DatabaseField
    private int selectedResId;

    private boolean isSelected;

    /**
     * Fills in the icon ids of the given facility from the drawables icon_house_config_&lt;id&gt;
     * and icon_house_config_&lt;id&gt;_selected (0 when there is none); the caller then stores it.
     */
    public void addPicAndSaveDb(HouseConfigValueModel model) {
        Context context = x.app();
        String name = "icon_house_config_" + model.getId();
        model.resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        model.selectedResId = context.getResources().getIdentifier(name + "_selected", "drawable", context.getPackageName());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public int getSelectedResId() {
        return selectedResId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "HouseConfigValueModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
