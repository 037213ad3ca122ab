package com.lansatro.hezuba.model.filter;

/**
 * A station of a subway line. isSelected is the filter screen's selection.
 */
public class SubwayStationModel {

    public String id;
    public String name;
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "SubwayStationModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
