/*
 * A list row whose only changeable state is isFavorite. setIsFavorite lets a favorite change be
 * written back into the row. The poster is a nested BaseInfo, not flattened fields. Counts and
 * dates are kept as strings, as given by the data.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

/**
 * A post of the hezu list. pic maps a picture group (1 house, 2 roommate) to its pictures.
 */
public class HezuListInfoModel {

    private String id;
    private String typeId;
    private String money;
    private String location;
    private String checkinDate;
    private String publishTime;
    private boolean isDouban;
    private boolean isFavorite;
    private BaseInfo user;
    /**
     * Unlike FindHousePicModel, the values are PicModel objects rather than url strings. A missing
     * group key gives null from get.
     */
    private Map<Integer, List<PicModel>> pic;

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getMoney() {
        return money;
    }

    public String getLocation() {
        return location;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public BaseInfo getUser() {
        return user;
    }

    public Map<Integer, List<PicModel>> getPic() {
        return pic;
    }
}
