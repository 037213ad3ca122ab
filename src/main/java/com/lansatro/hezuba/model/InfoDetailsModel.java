/*
 * Deprecated data holder for one detail record, wrapped by CommonDetailModel. Beside the fields
 * HzDetailInfoModel also has, it carries douban title and content, a location list, apartment,
 * facility and subway lists, a favorite flag and an extMessage string. Its picture map holds
 * PicModel objects rather than strings, and sexId is a String, so the two classes cannot be
 * swapped without conversion. Values are stored as given with no checks, and there is no toString.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

/**
 * 合租和求租详情信息
 */
@Deprecated
public class InfoDetailsModel {

    private String address;
    private String typeId;
    private String favoriteNum;
    private String money;
    private String stateId;
    /**
     * Two setters, setDouban and setIsDouban, write this same flag.
     */
    private boolean isDouban;
    private String id;
    private String replyNum;
    private String publishTime;
    private String content;
    private HzUserModel user;
    private String cityId;
    /**
     * Kept as a String here, so an unset value is null rather than 0.
     */
    private String sexId;
    private String bedroomId;
    private String bedroomTypeId;
    private String checkinDate;
    private String regionId;
    private String markId;
    /**
     * doubanTitle and doubanContent are separate from content, so one record can hold its own text
     * and douban text at once.
     */
    private String doubanTitle;
    private String doubanContent;

    /**
     * Keyed by Integer, each key mapping to a list of PicModel objects; getPic hands back this
     * same map, so edits through it change the record.
     */
    private Map<Integer,List<PicModel>> pic;
    /**
     * lal is kept as a string list while location holds LocationModel objects; neither is checked
     * against the other.
     */
    private List<String> lal;
    private List<LocationModel> location;

    /**
     * Field and accessors use the name aparment; renaming either side changes the bean property
     * name.
     */
    private List<ApartmentModel> aparment;
    private List<String> facility;
    /**
     * False until set; setIsFavorite is its only setter and isFavorite reads it.
     */
    private boolean isFavorite;
    private List<SubwayModel> subway;

    public List<ApartmentModel> getAparment() {
        return aparment;
    }

    public void setAparment(List<ApartmentModel> aparment) {
        this.aparment = aparment;
    }

    public List<String> getFacility() {
        return facility;
    }

    public void setFacility(List<String> facility) {
        this.facility = facility;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Returns the stored list itself, null until setSubway runs.
     */
    public List<SubwayModel> getSubway() {
        return subway;
    }

    public void setSubway(List<SubwayModel> subway) {
        this.subway = subway;
    }

    /**
     * Declared among the methods but an ordinary instance field like the rest, read and written by
     * getExtMessage and setExtMessage.
     */
    private String extMessage;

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

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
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

    public String getDoubanTitle() {
        return doubanTitle;
    }

    public void setDoubanTitle(String doubanTitle) {
        this.doubanTitle = doubanTitle;
    }

    public String getDoubanContent() {
        return doubanContent;
    }

    public void setDoubanContent(String doubanContent) {
        this.doubanContent = doubanContent;
    }

    public List<LocationModel> getLocation() {
        return location;
    }

    public void setLocation(List<LocationModel> location) {
        this.location = location;
    }

    public Map<Integer, List<PicModel>> getPic() {
        return pic;
    }

    public void setPic(Map<Integer, List<PicModel>> pic) {
        this.pic = pic;
    }

    public String getExtMessage() {
        return extMessage;
    }

    public void setExtMessage(String extMessage) {
        this.extMessage = extMessage;
    }

}
