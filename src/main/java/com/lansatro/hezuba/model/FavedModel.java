/*
 * Holds a single favorited flag, false until set; it is a plain object and does not extend
 * BaseJsonModel.
 */
package com.lansatro.hezuba.model;

/**
 * 是否收藏过
 */
public class FavedModel {
    private boolean isFaved;

    public boolean isFaved() {
        return isFaved;
    }

    public void setIsFaved(boolean isFaved) {
        this.isFaved = isFaved;
    }
}
