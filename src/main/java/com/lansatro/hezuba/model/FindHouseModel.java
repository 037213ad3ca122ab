/*
 * Holds a list of FindHousePicModel entries in value on top of BaseJsonModel, with plain accessors
 * and a toString that prints the list.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class FindHouseModel extends BaseJsonModel {
    private List<FindHousePicModel> value;

    public List<FindHousePicModel> getValue() {
        return value;
    }

    public void setValue(List<FindHousePicModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FindHouseModel{" +
                "ValueModel=" + value +
                '}';
    }

}
