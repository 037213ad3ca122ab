/*
 * Holds a list of HezuValueModel entries in value on top of BaseJsonModel, with plain accessors
 * and a toString printing the list.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class HezuModel extends BaseJsonModel {
    private List<HezuValueModel> value;

    public List<HezuValueModel> getValue() {
        return value;
    }

    public void setValue(List<HezuValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HezuModel{" +
                "value=" + value +
                '}';
    }
}
