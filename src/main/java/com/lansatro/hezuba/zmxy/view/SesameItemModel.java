/*
 * Holds one band of the gauge scale: a label and two integer bounds. The panel writes max at the
 * band's first tick and label at its fourth, and the band counts as passed when the score exceeds
 * min.
 */
package com.lansatro.hezuba.zmxy.view;

import java.io.Serializable;

public class SesameItemModel implements Serializable {

    private String label;
    private int min;
    private int max;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
