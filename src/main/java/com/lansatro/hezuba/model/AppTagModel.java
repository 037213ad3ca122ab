/*
 * Carries the tags as an ArrayList of TagValueModel in value, alongside BaseJsonModel's fields;
 * getter and setter hand the same list reference in and out.
 */
package com.lansatro.hezuba.model;

import java.util.ArrayList;

/**
 * 所有tags
 */
public class AppTagModel extends BaseJsonModel {

    private ArrayList<TagValueModel> value;

    public ArrayList<TagValueModel> getValue() {
        return value;
    }

    public void setValue(ArrayList<TagValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AppTagModel{" +
                "ValueModel=" + value +
                '}';
    }
}
