/*
 * Plain data holder for one entry: type ids, price, check-in date and publish time as strings, the
 * poster as a UserInfoModel, a location string, one PicModel and three flags. Every value is
 * stored as given, with no parsing or checks, and toString prints all of the fields.
 */
package com.lansatro.hezuba.model;

public class HezuValueModel {

    /**
     * All three boolean flags default to false when nothing sets them.
     */
    private boolean isAuthed;

    private String typeId;
    private String typeValueId;
    /**
     * Kept as a string, so no numeric format or range is enforced here.
     */
    private String money;

    /**
     * Both times stay as raw strings; no format is checked or parsed in this class.
     */
    private String checkinDate;
    private String publishTime;
    private UserInfoModel user;

    private String location;
    private PicModel pic;

    private boolean isDouban;
    private boolean isFavorite;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public void setIsDouban(boolean isDouban) {
        this.isDouban = isDouban;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public void setUser(UserInfoModel user) {
        this.user = user;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getTypeValueId() {
        return typeValueId;
    }

    public void setTypeValueId(String typeValueId) {
        this.typeValueId = typeValueId;
    }

    public PicModel getPic() {
        return pic;
    }

    public void setPic(PicModel pic) {
        this.pic = pic;
    }

    /**
     * Writes the same field as setIsDouban, so both setter names change one flag.
     */
    public void setDouban(boolean douban) {
        isDouban = douban;
    }

    /**
     * Writes the same field as setIsFavorite; the two setters are interchangeable.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isAuthed() {
        return isAuthed;
    }

    public void setAuthed(boolean authed) {
        isAuthed = authed;
    }

    /**
     * Lists every field, printing the nested user and pic through their own toString and null for
     * any unset reference.
     */
    @Override
    public String toString() {
        return "HezuModel{" +
                "typeId='" + typeId + '\'' +
                ", typeValueId='" + typeValueId + '\'' +
                ", money='" + money + '\'' +
                ", checkinDate='" + checkinDate + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", user=" + user +
                ", location='" + location + '\'' +
                ", pic=" + pic +
                ", isDouban=" + isDouban +
                ", isFavorite=" + isFavorite +
                ", isAuthed=" + isAuthed +
                '}';
    }
}
