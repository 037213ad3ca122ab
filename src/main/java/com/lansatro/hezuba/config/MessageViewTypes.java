package com.lansatro.hezuba.config;

/**
 * The view types of a chat message row: the msgType values 0..5 (1 text, 2 voice, 4 image,
 * 5 location).
 */
public class MessageViewTypes {

    public static final int[] VIEW_TYPES = {0, 1, 2, 3, 4, 5};
}
