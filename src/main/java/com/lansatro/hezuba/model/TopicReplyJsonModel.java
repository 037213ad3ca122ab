/*
 * Wraps one TopicReplyListModel as the value of a BaseJsonModel response.
 */
package com.lansatro.hezuba.model;

public class TopicReplyJsonModel extends BaseJsonModel {
	private TopicReplyListModel value;

	public TopicReplyListModel getValue() {
		return value;
	}

	public void setValue(TopicReplyListModel value) {
		this.value = value;
	}
}
