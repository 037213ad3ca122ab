package com.lansatro.hezuba.model;

/**
 * 抽奖活动的文字内容 (no field of it is read by the app).
 */
public class LotteryValueModel {

}
