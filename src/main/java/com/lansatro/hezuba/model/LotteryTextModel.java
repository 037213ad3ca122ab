/*
 * Wraps a single LotteryValueModel under the shared BaseJsonModel type; toString prints only that
 * value, not any inherited fields.
 */
package com.lansatro.hezuba.model;

public class LotteryTextModel extends BaseJsonModel{
    private LotteryValueModel value;

    public LotteryValueModel getValue() {
        return value;
    }

    public void setValue(LotteryValueModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "LotteryTextModel{" +
                "value=" + value +
                '}';
    }
}
