/*
 * Holds the list of HezuListInfoModel entries in value on top of BaseJsonModel, with plain
 * accessors and a toString that prints the list.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * 合租和求租信息json对象
 */
public class HezuListModel extends BaseJsonModel{
    private List<HezuListInfoModel> value;

    public List<HezuListInfoModel> getValue() {
        return value;
    }

    public void setValue(List<HezuListInfoModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HezuListModel{" +
                "value=" + value +
                '}';
    }
}
