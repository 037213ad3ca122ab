/*
 * Holds a list of CircleModel entries in value on top of BaseJsonModel; toString prints the list
 * through each element's toString.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class CircleListModel extends BaseJsonModel{
    private List<CircleModel> value;

    public List<CircleModel> getValue() {
        return value;
    }

    public void setValue(List<CircleModel> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CircleModel{" +
                "value=" + value +
                '}';
    }
}
