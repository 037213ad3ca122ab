package com.lansatro.hezuba.model;

/**
 * A roommate item of the old find-roommate list: the same fields as FindHousePicModel.
 */
public class FindRoommatePicModel extends FindHousePicModel {

}
