package com.lansatro.hezuba.model.filter;

import com.lansatro.hezuba.model.BaseJsonModel;

import java.util.List;

/**
 * The filter data of every city (regions with marks, subway lines with stations).
 */
public class AllFilterModel extends BaseJsonModel {

    public List<ValueModel> value;

    public List<ValueModel> getValue() {
        return value;
    }
}
