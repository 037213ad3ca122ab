/*
 * Wraps a list of ProfessionValueModel under BaseJsonModel; the value is typed as ArrayList, so
 * setValue accepts only an ArrayList, not any List.
 */
package com.lansatro.hezuba.model;

import java.util.ArrayList;

/**
 * @description:职业
 */
public class ProfessionModel extends BaseJsonModel {

    private ArrayList<ProfessionValueModel> value;

    public ArrayList<ProfessionValueModel> getValue() {
        return value;
    }

    public void setValue(ArrayList<ProfessionValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ProfessionModel{" +
                "value=" + value +
                '}';
    }
}
