package com.lansatro.hezuba.model;

import java.util.List;

/**
 * City list (and, through HouseTypeModel/RoomTypeModel, other id/name lists). Callers read the
 * items as CommonModel or as CityModel; every item is a CityModel, so both views hold.
 */
public class CityAllModel extends BaseJsonModel {

    private List<CityModel> value;

    @SuppressWarnings("unchecked")
    public <T extends CommonModel> List<T> getValue() {
        return (List<T>) value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "errorCode=" + getErrorCode() +
                ", value=" + value +
                '}';
    }
}
