package com.lansatro.hezuba.model.filter;

import java.util.List;

/**
 * A region (district) of a city with its marks. isSelected is the filter screen's selection.
 */
public class RegionModel {

    public String id;
    public String name;
    public boolean isSelected;
    public List<MarkModel> mark;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<MarkModel> getMark() {
        return mark;
    }

    @Override
    public String toString() {
        return "RegionModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
