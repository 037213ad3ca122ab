package com.lansatro.hezuba.model;

import java.util.List;

/**
 * Cities where apartments are offered.
 */
public class ApartValidCityModel extends BaseJsonModel {

    private List<CommonModel> value;

    public List<CommonModel> getValue() {
        return value;
    }
}
