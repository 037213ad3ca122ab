/*
 * Holds the list of BannerValueModel entries in value on top of BaseJsonModel, with a plain
 * getter, setter and a toString that prints the list.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class BannerModel extends BaseJsonModel {
    private List<BannerValueModel> value;

    public List<BannerValueModel> getValue() {
        return value;
    }

    public void setValue(List<BannerValueModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BannerModel{" +
                "value=" + value +
                '}';
    }
}
