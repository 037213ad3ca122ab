package com.lansatro.hezuba.model;

/**
 * The poster of one of my published listings: the same fields as HzUserModel.
 */
public class PublishUserModel extends HzUserModel {

}
