/*
 * Deprecated wrapper that holds one InfoDetailsModel, itself deprecated, in value next to the
 * BaseJsonModel fields, with a getter, setter and toString.
 */
package com.lansatro.hezuba.model;

/**
 * 合租和求租详情信息
 */
@Deprecated
public class CommonDetailModel extends BaseJsonModel {
    private InfoDetailsModel value;

    public InfoDetailsModel getValue() {
        return value;
    }

    public void setValue(InfoDetailsModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CommonDetailModel{" +
                "value=" + value +
                '}';
    }
}
