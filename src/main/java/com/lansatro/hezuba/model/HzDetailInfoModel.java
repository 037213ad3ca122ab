/*
 * Plain data holder for one detail record: address, text content, price, publish and check-in
 * times, city, region and bedroom ids, reply and favorite counts, the poster as an HzUserModel, a
 * string list named lal and two picture maps. Nearly every value stays a string as received; only
 * sexId is an int and isDouban a boolean. Nothing is validated or derived, and the class has no
 * toString.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

/**
 * 合租和求租详情信息
 */
public class HzDetailInfoModel {

    private String address;
    private String typeId;
    private String favoriteNum;
    private String money;
    private String stateId;
    /**
     * Two setters, setDouban and setIsDouban, both write this flag; either name works.
     */
    private boolean isDouban;
    private String id;
    /**
     * Counts such as replyNum and favoriteNum are strings, so callers parse them before any
     * arithmetic, and a non-numeric value fails at that point rather than here.
     */
    private String replyNum;
    private String publishTime;
    private String content;
    private HzUserModel user;
    private String cityId;
    /**
     * An int, so it reads 0 when nothing sets it, unlike the String sexId in InfoDetailsModel
     * which stays null.
     */
    private int sexId;
    private String bedroomId;
    private String bedroomTypeId;
    private String checkinDate;
    private String regionId;
    private String markId;

    /**
     * Keyed by Integer, each key mapping to a list of picture strings; picId has the same key and
     * value types.
     */
    private Map<Integer,List<String>> pic;
    /**
     * Kept as a list of strings; its length and contents are not checked here.
     */
    private List<String> lal;
    private Map<Integer,List<String>> picId;

    public List<String> getLal() {
        return lal;
    }

    public void setLal(List<String> lal) {
        this.lal = lal;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this object.
     */
    public Map<Integer, List<String>> getPic() {
        return pic;
    }

    public void setPic(Map<Integer, List<String>> pic) {
        this.pic = pic;
    }

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public void setDouban(boolean douban) {
        isDouban = douban;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HzUserModel getUser() {
        return user;
    }

    public void setUser(HzUserModel user) {
        this.user = user;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getSexId() {
        return sexId;
    }

    public void setSexId(int sexId) {
        this.sexId = sexId;
    }

    public void setIsDouban(boolean isDouban) {
        this.isDouban = isDouban;
    }

    public String getBedroomId() {
        return bedroomId;
    }

    public void setBedroomId(String bedroomId) {
        this.bedroomId = bedroomId;
    }

    public String getBedroomTypeId() {
        return bedroomTypeId;
    }

    public void setBedroomTypeId(String bedroomTypeId) {
        this.bedroomTypeId = bedroomTypeId;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public Map<Integer, List<String>> getPicId() {
        return picId;
    }

    public void setPicId(Map<Integer, List<String>> picId) {
        this.picId = picId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }
}
