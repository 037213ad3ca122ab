package com.lansatro.hezuba.model;

/**
 * Same envelope as BaseJsonModel; HezuMsgModel adds its own value.
 */
public class CommonJsonModel extends BaseJsonModel {

}
