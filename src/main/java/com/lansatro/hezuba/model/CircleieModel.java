package com.lansatro.hezuba.model;

/**
 * 圈子的未读消息 (no field of it is read by the app).
 */
public class CircleieModel {

}
