package com.lansatro.hezuba.model;

import java.util.List;

/**
 * A page of topic replies and the offset to ask for the next page.
 */
public class TopicReplyListModel {

    private int offset;
    private List<TopicReplyModel> list;

    public int getOffset() {
        return offset;
    }

    public List<TopicReplyModel> getList() {
        return list;
    }
}
