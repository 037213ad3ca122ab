package com.lansatro.hezuba.model;

/**
 * A text and the range [startIndex, endIndex) found in it (e.g. the money part to highlight).
 */
public class StringModel {

    private String text;
    private int startIndex;
    private int endIndex;

    public StringModel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
