/*
 * Wraps one HezuCommentListModel in value next to the BaseJsonModel fields, so the two reply lists
 * sit one level further down.
 */
package com.lansatro.hezuba.model;

/**
 * 合租回复model
 */
public class HezuCommentModel extends BaseJsonModel {
    private HezuCommentListModel value;

    public HezuCommentListModel getValue() {
        return value;
    }

    public void setValue(HezuCommentListModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "HezuCommentModel{" +
                "ValueModel=" + value +
                '}';
    }
}
