package com.lansatro.hezuba.model;

/**
 * Adds nothing to CommonModel and differs from it only by type.
 */
public class HouseTypeValue extends CommonModel {


}
