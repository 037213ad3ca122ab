/*
 * Holds a list of ApartmentModel entries in its value field on top of what BaseJsonModel carries;
 * toString prints the list through each element's own toString.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class ApartmentListModel extends BaseJsonModel {

    private List<ApartmentModel> value;

    public List<ApartmentModel> getValue() {
        return value;
    }

    public void setValue(List<ApartmentModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ApartmentModel{" +
                "value=" + value +
                '}';
    }
}
