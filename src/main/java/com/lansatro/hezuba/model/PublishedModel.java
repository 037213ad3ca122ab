/*
 * Wraps one PublishedValueModel under BaseJsonModel; toString prints only that value, and a null
 * value prints as PublishedModel{value=null}.
 */
package com.lansatro.hezuba.model;

/**
 * @description:用于存放发布时需要的字段信息
 */
public class PublishedModel extends BaseJsonModel {
    private PublishedValueModel value;

    public PublishedValueModel getValue() {
        return value;
    }

    public void setValue(PublishedValueModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "PublishedModel{" +
                "value=" + value +
                '}';
    }
}
