/*
 * Wraps one RentDetailsValueModel under BaseJsonModel; toString shows only that value, e.g.
 * RentDetailsModel{value=null} before it is set.
 */
package com.lansatro.hezuba.model;

public class RentDetailsModel extends BaseJsonModel{

    private RentDetailsValueModel value;

    public RentDetailsValueModel getValue() {
        return value;
    }

    public void setValue(RentDetailsValueModel value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RentDetailsModel{" +
                "value=" + value +
                '}';
    }
}
