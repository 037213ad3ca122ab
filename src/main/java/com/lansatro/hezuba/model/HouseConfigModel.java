package com.lansatro.hezuba.model;

import java.util.ArrayList;

public class HouseConfigModel extends BaseJsonModel {
    /**
     * Typed as ArrayList, so setValue accepts only that type. The list is stored as passed.
     */
    private ArrayList<HouseConfigValueModel> value;

    public ArrayList<HouseConfigValueModel> getValue() {
        return value;
    }

    public void setValue(ArrayList<HouseConfigValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HouseConfigModel{" +
                "value=" + value +
                '}';
    }
}
