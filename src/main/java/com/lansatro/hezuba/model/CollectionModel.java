package com.lansatro.hezuba.model;

/**
 * 收藏信息json返回对象
 */
public class CollectionModel extends BaseJsonModel{
}
