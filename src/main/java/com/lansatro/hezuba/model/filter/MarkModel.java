package com.lansatro.hezuba.model.filter;

/**
 * A mark (business area) of a region. isSelected is the filter screen's selection.
 */
public class MarkModel {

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
        return "MarkModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
