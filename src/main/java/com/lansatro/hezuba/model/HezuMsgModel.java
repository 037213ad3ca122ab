/*
 * Adds a value field holding the HezuMsgListModel payload to CommonJsonModel; toString reports
 * only that field, not inherited ones.
 */
package com.lansatro.hezuba.model;

/**
 * Hezu Message JsonModel
 *
 */
public class HezuMsgModel extends CommonJsonModel {

    private HezuMsgListModel value;

    public HezuMsgListModel getValue() {
        return value;
    }

    public void setValue(HezuMsgListModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HezuMsgModel{" +
                "value=" + value +
                '}';
    }
}
