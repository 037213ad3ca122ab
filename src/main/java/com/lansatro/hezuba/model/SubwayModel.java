/*
 * Describes one subway station by line id, station id and name, with an empty constructor and
 * accessors for the two ids.
 */
package com.lansatro.hezuba.model;

/**
 * 地铁model
 */

public class SubwayModel {
    private String subwayId;        //地铁线路id
    private String subwayStationId; //地铁站点id
    private String name;              //地铁站点名字


    public SubwayModel() {

    }

    public String getSubwayId() {
        return subwayId;
    }

    public void setSubwayId(String subwayId) {
        this.subwayId = subwayId;
    }

    public String getSubwayStationId() {
        return subwayStationId;
    }

    public void setSubwayStationId(String subwayStationId) {
        this.subwayStationId = subwayStationId;
    }

    /**
     * Prints all three fields inside single quotes, so an unset field shows as 'null'.
     */
    @Override
    public String toString() {
        return "SubwayModel{" +
                "subwayId='" + subwayId + '\'' +
                ", subwayStationId='" + subwayStationId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
