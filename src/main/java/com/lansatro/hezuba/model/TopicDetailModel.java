/*
 * Wraps one TopicModel as the value of a BaseJsonModel response, with a plain getter and setter.
 */
package com.lansatro.hezuba.model;

public class TopicDetailModel extends BaseJsonModel {
    private TopicModel value;


    public TopicModel getValue() {
        return value;
    }

    public void setValue(TopicModel value) {
        this.value = value;
    }
}
