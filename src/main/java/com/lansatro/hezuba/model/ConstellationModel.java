/*
 * Carries the constellation options as an ArrayList of ConstellationValueModel in value, alongside
 * BaseJsonModel's fields, with plain accessors and a toString that prints the list.
 */
package com.lansatro.hezuba.model;

import java.util.ArrayList;

/**
 * 星座model
 */
public class ConstellationModel extends BaseJsonModel{
    private ArrayList<ConstellationValueModel> value;

    public ArrayList<ConstellationValueModel> getValue() {
        return value;
    }

    public void setValue(ArrayList<ConstellationValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ConstellationValueModel{" +
                "value=" + value +
                '}';
    }
}
