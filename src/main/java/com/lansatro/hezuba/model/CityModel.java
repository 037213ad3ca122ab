package com.lansatro.hezuba.model;

/**
 * A city item of CityAllModel: the same id/name pair as CommonModel.
 */
public class CityModel extends CommonModel {

}
