/*
 * Wraps one HzDetailInfoModel in value next to the BaseJsonModel fields, with a getter, setter and
 * toString that prints it.
 */
package com.lansatro.hezuba.model;

public class HezuDetailModel extends BaseJsonModel {
    private HzDetailInfoModel value;

    public HzDetailInfoModel getValue() {
        return value;
    }

    public void setValue(HzDetailInfoModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HezuDetailModel{" +
                "ValueModel=" + value +
                '}';
    }
}
