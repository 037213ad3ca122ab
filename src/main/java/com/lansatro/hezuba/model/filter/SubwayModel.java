package com.lansatro.hezuba.model.filter;

import java.util.List;

/**
 * A subway line of a city with its stations. isSelected is the filter screen's selection.
 */
public class SubwayModel {

    public String id;
    public String name;
    public boolean isSelected;
    public List<SubwayStationModel> subwayStation;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<SubwayStationModel> getSubwayStation() {
        return subwayStation;
    }

    @Override
    public String toString() {
        return "SubwayModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
