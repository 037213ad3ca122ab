/*
 * Wraps a list of TopicModel as the value of a BaseJsonModel response. The list reference is
 * stored and returned unchanged.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * 话题列表
 */

public class TopicListModel extends BaseJsonModel{
    private List<TopicModel>  value;

    public List<TopicModel> getValue() {
        return value;
    }

    public void setValue(List<TopicModel> value) {
        this.value = value;
    }
}
