/*
 * Holds one saved listing as plain fields: listing text, price and place values kept as strings,
 * two flags and a BaseInfo for the poster. Accessors only store and return, so nothing is parsed,
 * validated or derived, and a value read back is exactly what was set, null included. toString
 * concatenates every field in declaration order for logging.
 */
package com.lansatro.hezuba.model;

public class MyCollectionModel {

    /**
     * publishTime and checkinDate stay raw strings; no date parsing happens here, so format checks
     * belong to whoever sets or reads them.
     */
    private String publishTime;
    /**
     * Both flags default to false when never set, so an absent value reads the same as an explicit
     * false.
     */
    private boolean isDouban;
    private boolean isFavorite;
    private String checkinDate;
    private BaseInfo user;
    private String id;
    private String title;

    /**
     * bedroom and money are strings, not numbers; comparing or summing them needs parsing by the
     * caller, e.g. "1500" and "800" compared as text put "1500" first.
     */
    private String bedroom;
    private String money;
    private String neighborhoodName;

    private String sourceName;
    private String markName;

    private String pic;

    private String regionName;
    private String address;
    private String location;

    private String typeId;

    /**
     * Null string fields appear quoted as the text null, e.g. an unset money prints money='null',
     * which looks the same as a field holding the four-letter string null; user is printed through
     * BaseInfo's own toString.
     */
    @Override
    public String toString() {
        return "MyCollectionModel{" +
                "publishTime='" + publishTime + '\'' +
                ", isDouban=" + isDouban +
                ", isFavorite=" + isFavorite +
                ", checkinDate='" + checkinDate + '\'' +
                ", user=" + user +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", bedroom='" + bedroom + '\'' +
                ", money='" + money + '\'' +
                ", neighborhoodName='" + neighborhoodName + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", markName='" + markName + '\'' +
                ", pic='" + pic + '\'' +
                ", regionName='" + regionName + '\'' +
                ", address='" + address + '\'' +
                ", location='" + location + '\'' +
                ", typeId='" + typeId + '\'' +
                '}';
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * The getter drops the is prefix while the setter keeps it, so the pair is isDouban and
     * setIsDouban; any code that finds accessors by name must use these exact spellings.
     */
    public boolean isDouban() {
        return isDouban;
    }

    public void setIsDouban(boolean isDouban) {
        this.isDouban = isDouban;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public BaseInfo getUser() {
        return user;
    }

    public void setUser(BaseInfo user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBedroom() {
        return bedroom;
    }

    public void setBedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNeighborhoodName() {
        return neighborhoodName;
    }

    public void setNeighborhoodName(String neighborhoodName) {
        this.neighborhoodName = neighborhoodName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
