/*
 * Describes one published listing: its price, place, dates, counts, state and text, plus facility
 * names, apartment entries, pictures grouped by an Integer key, location entries, a lal string
 * list and the publishing user. Accessors only store and return, so lists and maps are shared with
 * callers, not copied. Each boolean has two setters that write the same field, and toString prints
 * every field.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

//PersonalDetailModel 中已发布的合租合住信息
@Deprecated
public class PersonalPublishModel {
    /**
     * Ids and codes such as cityId, sexId and bedroomId are opaque strings here; nothing maps them
     * to names.
     */
    private String id;
    private String cityId;
    private String sexId;
    private String money;
    private String address;
    private String checkinDate;
    private String bedroomId;
    private String bedroomTypeId;
    /**
     * Counts are held as strings, so changing a favourite or reply count means parsing first, e.g.
     * "9" must become 9 before adding 1; a non-numeric value fails at that parse, not when it is
     * set here.
     */
    private String favoriteNum;
    private String replyNum;
    private String stateId;//状态
    private String publishTime;

    private String extMessage;

    private String content;
    private String doubanTitle;//豆瓣
    private String doubanContent;

    private String typeId;
    /**
     * Both flags default to false; each can be written by two setters, setIsFavorite and
     * setFavorite (likewise setIsDouban and setDouban), and whichever runs last wins.
     */
    private boolean isFavorite;
    private boolean isDouban;

    private List<String> facility;//设施描述
    private List<ApartmentModel> apartment;
    /**
     * Pictures keyed by Integer, each key owning a list; a key with no entry gives null from get,
     * not an empty list.
     */
    private Map<Integer, List<PicModel>> pic;
    private List<LocationModel> location;
    /**
     * lal is a plain string list separate from location; the two are set independently and nothing
     * ties them together.
     */
    private List<String> lal;

    /**
     * The publisher as a PublishUserModel, printed through its own toString.
     */
    private PublishUserModel user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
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

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Reads the flag that both setIsFavorite and setFavorite write.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public void setIsDouban(boolean isDouban) {
        this.isDouban = isDouban;
    }

    public List<String> getFacility() {
        return facility;
    }

    public void setFacility(List<String> facility) {
        this.facility = facility;
    }

    public List<ApartmentModel> getApartment() {
        return apartment;
    }

    public void setApartment(List<ApartmentModel> apartment) {
        this.apartment = apartment;
    }

    public Map<Integer, List<PicModel>> getPic() {
        return pic;
    }

    public void setPic(Map<Integer, List<PicModel>> pic) {
        this.pic = pic;
    }

    public List<LocationModel> getLocation() {
        return location;
    }

    public void setLocation(List<LocationModel> location) {
        this.location = location;
    }

    public List<String> getLal() {
        return lal;
    }

    public void setLal(List<String> lal) {
        this.lal = lal;
    }

    public PublishUserModel getUser() {
        return user;
    }

    public void setUser(PublishUserModel user) {
        this.user = user;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Same effect as setIsFavorite; with both names present, a caller using either updates the one
     * shared field.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Same effect as setIsDouban, writing the one isDouban field.
     */
    public void setDouban(boolean douban) {
        isDouban = douban;
    }

    public String getExtMessage() {
        return extMessage;
    }

    public void setExtMessage(String extMessage) {
        this.extMessage = extMessage;
    }

    /**
     * Collections print through their own toString, e.g. an empty facility list shows as
     * facility=[] while an unset one shows facility=null, which tells empty apart from missing.
     */
    @Override
    public String toString() {
        return "PersonalPublishModel{" +
                "id='" + id + '\'' +
                ", cityId='" + cityId + '\'' +
                ", sexId='" + sexId + '\'' +
                ", money='" + money + '\'' +
                ", address='" + address + '\'' +
                ", checkinDate='" + checkinDate + '\'' +
                ", bedroomId='" + bedroomId + '\'' +
                ", bedroomTypeId='" + bedroomTypeId + '\'' +
                ", favoriteNum='" + favoriteNum + '\'' +
                ", replyNum='" + replyNum + '\'' +
                ", stateId='" + stateId + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", extMessage='" + extMessage + '\'' +
                ", content='" + content + '\'' +
                ", doubanTitle='" + doubanTitle + '\'' +
                ", doubanContent='" + doubanContent + '\'' +
                ", typeId='" + typeId + '\'' +
                ", isFavorite=" + isFavorite +
                ", isDouban=" + isDouban +
                ", facility=" + facility +
                ", apartment=" + apartment +
                ", pic=" + pic +
                ", location=" + location +
                ", lal=" + lal +
                ", user=" + user +
                '}';
    }
}
