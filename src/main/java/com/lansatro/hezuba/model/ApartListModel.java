/*
 * Holds a list of ApartTypeModel entries in its value field on top of what BaseJsonModel carries,
 * with a plain getter, setter and toString.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class ApartListModel extends BaseJsonModel {

    private List<ApartTypeModel> value;

    public List<ApartTypeModel> getValue() {
        return value;
    }

    public void setValue(List<ApartTypeModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ApartListModel{" +
                "value=" + value +
                '}';
    }
}
