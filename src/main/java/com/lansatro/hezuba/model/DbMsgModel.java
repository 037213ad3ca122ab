package com.lansatro.hezuba.model;

/**
 * A Douban comment in the old detail screens: the same fields as DoubanCommentModel.
 */
public class DbMsgModel extends DoubanCommentModel {

}
