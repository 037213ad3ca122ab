/*
 * Wraps a list of HzDetailInfoModel items under BaseJsonModel; the getter returns the stored list
 * itself, so changes made through it show in this object.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * @description:已发布的存放类
 */
public class MyPublishedModel extends BaseJsonModel {
    private List<HzDetailInfoModel> value;

    public List<HzDetailInfoModel> getValue() {
        return value;
    }

    public void setValue(List<HzDetailInfoModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "MyPublishedModel{" +
                "ValueModel=" + value +
                '}';
    }
}
