/*
 * Pairs BaseJsonModel with one MessageUnreadModel value, and adds no toString override, so
 * printing it falls back to the inherited toString.
 */
package com.lansatro.hezuba.model;

public class MessageUnreadJsonModel extends BaseJsonModel {
    private MessageUnreadModel value;

    public MessageUnreadModel getValue() {
        return value;
    }

    public void setValue(MessageUnreadModel value) {
        this.value = value;
    }
}
