/*
 * Holds the short form of one published item: ids, price, check-in date, a location string list,
 * one picture string, a state and a douban flag. Accessors store and return values without checks,
 * and toString prints every field.
 */
package com.lansatro.hezuba.model;

import java.util.List;

public class PublishedValueModel {
    private String id;
    private String typeId;
    private String typeValueId;
    private String money;
    private String checkinDate;
    /**
     * Here location is a list of strings, unlike PersonalPublishModel, which uses LocationModel
     * entries; it is stored by reference.
     */
    private List<String> location;
    /**
     * A single picture string rather than a keyed map of picture lists.
     */
    private String pic;
    private String stateId;
    /**
     * Defaults to false; only setDouban writes it, with no setIsDouban variant as in the other
     * listing models.
     */
    private boolean isDouban;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeValueId() {
        return typeValueId;
    }

    public void setTypeValueId(String typeValueId) {
        this.typeValueId = typeValueId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public List<String> getLocation() {
        return location;
    }

    public void setLocation(List<String> location) {
        this.location = location;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public void setDouban(boolean douban) {
        isDouban = douban;
    }

    /**
     * Unset strings print quoted, e.g. money='null', while the list prints bare, e.g.
     * location=null or location=[a, b].
     */
    @Override
    public String toString() {
        return "PublishedValueModel{" +
                "id='" + id + '\'' +
                ", typeId='" + typeId + '\'' +
                ", typeValueId='" + typeValueId + '\'' +
                ", money='" + money + '\'' +
                ", checkinDate='" + checkinDate + '\'' +
                ", location=" + location +
                ", pic='" + pic + '\'' +
                ", stateId='" + stateId + '\'' +
                ", isDouban=" + isDouban +
                '}';
    }
}
