package com.lansatro.hezuba.model;

/**
 * 发布房子类型model
 */
public class HouseTypeModel extends CityAllModel{


    /**
     * Prints no fields, including none inherited from CityAllModel.
     */
    @Override
    public String toString() {
        return "HouseTypeModel{}";
    }
}
