/*
 * Single-method callback through which a FilterAreaModel is handed to a listener.
 */
package com.lansatro.hezuba.adapter;

import com.lansatro.hezuba.model.FilterAreaModel;

public interface FilterMenuViewOnSelectListener {
    void getValue(FilterAreaModel model);
}
