/*
 * Names four days relative to today, with codes 0 to 3 and labels read from the app's string
 * resources when the enum class loads. The application instance must therefore exist before any
 * constant is used.
 */
package com.lansatro.hezuba.utils;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.R;

/**
 * <p> 时间类型的定义
 */
public enum DateType{
    
    BEFORE(0, HezubaApplication.getInstance().getApplicationContext().getString(R.string.common_before_yesterday_2)), 
    YESTERDAY(1, HezubaApplication.getInstance().getApplicationContext().getString(R.string.common_yesterday)), 
    TODAY(2, HezubaApplication.getInstance().getApplicationContext().getString(R.string.common_today)),
    TOMORROW(3, HezubaApplication.getInstance().getApplicationContext().getString(R.string.common_tomorrow));

    private int value;
    private String label;
    
    private DateType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    /**
     * Returns the code boxed as an Integer.
     */
    public Integer getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
    
}
