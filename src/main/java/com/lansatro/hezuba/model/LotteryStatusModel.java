package com.lansatro.hezuba.model;

/**
 * Boolean envelope; value true: the lottery has ended.
 */
public class LotteryStatusModel extends SuccessBooleanModel {

}
