package com.lansatro.hezuba.model;

/**
 * 圈子model
 */
public class CityCircleModel extends BaseJsonModel{
}
