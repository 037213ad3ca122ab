/*
 * Wraps one CircleModel in value, next to the fields BaseJsonModel carries, with no toString
 * override.
 */
package com.lansatro.hezuba.model;

public class CircleDetailJsonModel extends BaseJsonModel {
    private CircleModel value;

    public CircleModel getValue() {
        return value;
    }

    public void setValue(CircleModel value) {
        this.value = value;
    }

}
