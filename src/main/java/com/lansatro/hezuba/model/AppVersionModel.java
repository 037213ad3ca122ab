/*
 * Wraps a single VersionModel in value, next to the fields BaseJsonModel supplies, with no
 * toString override.
 */
package com.lansatro.hezuba.model;

public class AppVersionModel extends BaseJsonModel {
    private VersionModel value;

    public VersionModel getValue() {
        return value;
    }

    public void setValue(VersionModel value) {
        this.value = value;
    }
}
