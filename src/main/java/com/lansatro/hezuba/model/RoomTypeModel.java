/*
 * Reuses every member of CityAllModel for room types. toString prints only a fixed label, with no
 * field values.
 */
package com.lansatro.hezuba.model;

/**
 * 房屋类型
 */

public class RoomTypeModel extends CityAllModel {


    @Override
    public String toString() {
        return "HouseTypeModel{" +
                '}';
    }
}
