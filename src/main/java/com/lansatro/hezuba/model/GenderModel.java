/*
 * Carries the gender options as an ArrayList of GenderValueModel in value, alongside
 * BaseJsonModel's fields, with plain accessors and a toString that prints the list.
 */
package com.lansatro.hezuba.model;

import java.util.ArrayList;

/**
 * 性别model
 */
public class GenderModel extends BaseJsonModel {

    private ArrayList<GenderValueModel> value;

    public ArrayList<GenderValueModel> getValue() {
        return value;
    }

    public void setValue(ArrayList<GenderValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "GenderModel{" +
                "value=" + value +
                '}';
    }
}
