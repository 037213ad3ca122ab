package com.lansatro.hezuba.model;

/**
 * Reply to a publish request; only errorCode is read.
 */
public class PublishModel extends BaseJsonModel {

}
