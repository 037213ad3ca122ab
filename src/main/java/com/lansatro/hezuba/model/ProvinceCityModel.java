/*
 * Wraps a ProvinceCityValueModel list under BaseJsonModel, typed as ArrayList; the getter hands
 * back the stored list, so changes made through it stay in this object.
 */
package com.lansatro.hezuba.model;

import java.util.ArrayList;

/**
 * @description:省市
 */
public class ProvinceCityModel extends BaseJsonModel {

    private ArrayList<ProvinceCityValueModel> value;


    public ArrayList<ProvinceCityValueModel> getValue() {
        return value;
    }

    public void setValue(ArrayList<ProvinceCityValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ProvinceCityModel{" +
                "value=" + value +
                '}';
    }
}
