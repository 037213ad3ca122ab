package com.lansatro.hezuba.model;

/**
 * 室友匹配的未读消息 (no field of it is read by the app).
 */
public class RoomieModel {

}
