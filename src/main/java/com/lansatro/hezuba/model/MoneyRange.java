/*
 * Holds the lower and upper rent of the money filter as ints; both stay 0 until set, and nothing
 * here keeps the minimum below the maximum.
 */
package com.lansatro.hezuba.model;

/**
 * A rent range of the money filter.
 */
public class MoneyRange {

    private int minMoney;
    private int maxMoney;

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

    public int getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }
}
