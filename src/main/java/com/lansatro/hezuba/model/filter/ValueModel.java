package com.lansatro.hezuba.model.filter;

import java.util.List;

/**
 * The filter data of one city; id is the city id.
 */
public class ValueModel {

    public String id;
    public String name;
    public List<RegionModel> region;
    public List<SubwayModel> subway;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RegionModel> getRegion() {
        return region;
    }

    public List<SubwayModel> getSubway() {
        return subway;
    }
}
