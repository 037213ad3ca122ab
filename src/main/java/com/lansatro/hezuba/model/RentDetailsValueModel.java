/*
 * Holds the full detail record of one rental listing as plain fields with accessors, plus a copy
 * constructor and a toString that prints every field. Nothing here checks or converts values.
 * Rent, dates, floors, coordinates and ids are kept as strings exactly as set, and lists and
 * nested models are stored by reference. An instance is filled either through the setters or by
 * copying another instance, then read back through the getters. No call order is required, and any
 * field may stay null, 0 or false until set.
 */
package com.lansatro.hezuba.model;

import java.util.List;

/**
 * Only toString is overridden, not equals or hashCode, so two instances holding identical data
 * still compare unequal and hash apart.
 */
public class RentDetailsValueModel {
    private String id;// 租房id
    private List<PicModel> pic;// 房源照片
    private List<PicModel> picRoomie;// 室友照片
    private List<PicModel> picHouse;// 房源照片
    private UserInfoModel user;// 房东信息
    private String checkinDate;// 入住日期
    private List<LocationModel> location;// 地址
    private String publishTime;// 发布日期
    /**
     * Rent is kept as text; callers parse it themselves before doing any arithmetic.
     */
    private String money;// 租金
    private String extMessage;// 其他信息
    private List<String> facility;// 生活设施/交通
    private String title;// 标题
    private String content;// 描述
    private int itemType;// 单项item类型
    private LocalCommentModel comment;// 评论
    private boolean isDouban;// 是否豆瓣
    private boolean isFavorite;//是否收藏
    private boolean showReplayTitle;// 是否展示tab中评论图标和数量
    /**
     * An int, unlike typeId and typeValueId which are strings; when it is never set it reads as 0,
     * the same as an explicit 0.
     */
    private int type;// 类型
    private String name;
    private String mobile;
    private String address;
    private String neighborhoodName;
    private String orientation;
    /**
     * Stored as text like floor, and nothing here checks that floor lies within flootTotal.
     */
    private String flootTotal;
    private String floor;
    private String area;
    private String restroom;
    private String bedroom;
    private String parlor;
    private String typeId;
    private String typeValueId;
    /**
     * A list of plain strings kept apart from the location list of LocationModel. Setting one
     * leaves the other unchanged, so the two can disagree.
     */
    private List<String> locationName;
    private String cityId;
    private String stateId;
    /**
     * These flags default to false, so an object from the no-arg constructor reads as not mine, no
     * album and not authed until the setters say otherwise.
     */
    private boolean isMine;// 是否是我自己的
    private boolean isAlbum;// 是否显示相册
    private boolean isAuthed;//是否已授权查看
    /**
     * Null until set; a copy made by the copy constructor points at the same ShareModel.
     */
    private ShareModel share; //分享信息
    private List<String> video;//房屋视频
    /**
     * Both coordinates stay as strings that callers must parse, and toString prints them without
     * the single quotes used for the other string fields.
     */
    private String latitude;//纬度
    private String longitude;//经度
    private String bedroomId;//房屋类型
    private String bedroomTypeId;//房间类型
    private String sexId;//性别要求
    

    /**
     * Leaves every reference field null, both ints 0 and every flag false.
     */
    public RentDetailsValueModel(){
    }

    /**
     * Copies each field of value by plain assignment, so the new object shares its lists and
     * nested models with value: adding a PicModel to getPic() of one shows up in the other. A null
     * value throws NullPointerException at the first getter call. The assignments must track the
     * field declarations, or a newly added field silently stays at its default in every copy.
     */
    public RentDetailsValueModel(RentDetailsValueModel value) {
        this.id = value.getId();
        this.pic = value.getPic();
        this.picRoomie = value.getPicRoomie();
        this.picHouse = value.getPicHouse();
        this.user = value.getUser();
        this.checkinDate = value.getCheckinDate();
        this.location = value.getLocation();
        this.publishTime = value.getPublishTime();
        this.money = value.getMoney();
        this.extMessage = value.getExtMessage();
        this.facility = value.getFacility();
        this.title = value.getTitle();
        this.content = value.getContent();
        this.itemType = value.getItemType();
        this.comment = value.getComment();
        this.isDouban = value.isDouban();
        this.isFavorite = value.isFavorite();
        this.showReplayTitle = value.isShowReplayTitle();
        this.type = value.getType();
        this.name = value.getName();
        this.mobile = value.getMobile();
        this.address = value.getAddress();
        this.neighborhoodName = value.getNeighborhoodName();
        this.orientation = value.getOrientation();
        this.flootTotal = value.getFlootTotal();
        this.floor = value.getFloor();
        this.area = value.getArea();
        this.restroom = value.getRestroom();
        this.bedroom = value.getBedroom();
        this.parlor = value.getParlor();
        this.typeId = value.getTypeId();
        this.typeValueId = value.getTypeValueId();
        this.locationName = value.getLocationName();
        this.cityId = value.getCityId();
        this.stateId = value.getStateId();
        this.isMine = value.isMine();
        this.isAlbum = value.isAlbum();
        this.isAuthed = value.isAuthed();
        this.share = value.getShare();
        this.video = value.getVideo();
        this.latitude = value.getLatitude();
        this.longitude = value.getLongitude();
        this.bedroomId = value.getBedroomId();
        this.bedroomTypeId = value.getBedroomTypeId();
        this.sexId = value.getSexId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<PicModel> getPic() {
        return pic;
    }

    /**
     * Keeps the caller's list as is, so changes the caller makes to that list later are seen
     * through getPic.
     */
    public void setPic(List<PicModel> pic) {
        this.pic = pic;
    }

    public List<PicModel> getPicRoomie() {
        return picRoomie;
    }

    public void setPicRoomie(List<PicModel> picRoomie) {
        this.picRoomie = picRoomie;
    }

    public List<PicModel> getPicHouse() {
        return picHouse;
    }

    public void setPicHouse(List<PicModel> picHouse) {
        this.picHouse = picHouse;
    }

    public UserInfoModel getUser() {
        return user;
    }

    public void setUser(UserInfoModel user) {
        this.user = user;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public List<LocationModel> getLocation() {
        return location;
    }

    public void setLocation(List<LocationModel> location) {
        this.location = location;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtMessage() {
        return extMessage;
    }

    public void setExtMessage(String extMessage) {
        this.extMessage = extMessage;
    }

    public List<String> getFacility() {
        return facility;
    }

    public void setFacility(List<String> facility) {
        this.facility = facility;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public LocalCommentModel getComment() {
        return comment;
    }

    public void setComment(LocalCommentModel comment) {
        this.comment = comment;
    }

    /**
     * The getter keeps the is prefix while the setter drops it, so the accessor pair is isFavorite
     * and setFavorite.
     */
    public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDouban() {
        return isDouban;
    }

    public void setDouban(boolean isDouban) {
        this.isDouban = isDouban;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowReplayTitle() {
        return showReplayTitle;
    }

    public void setShowReplayTitle(boolean showReplayTitle) {
        this.showReplayTitle = showReplayTitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNeighborhoodName() {
        return neighborhoodName;
    }

    public void setNeighborhoodName(String neighborhoodName) {
        this.neighborhoodName = neighborhoodName;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getFlootTotal() {
        return flootTotal;
    }

    public void setFlootTotal(String flootTotal) {
        this.flootTotal = flootTotal;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRestroom() {
        return restroom;
    }

    public void setRestroom(String restroom) {
        this.restroom = restroom;
    }

    public String getBedroom() {
        return bedroom;
    }

    public void setBedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    public String getParlor() {
        return parlor;
    }

    public void setParlor(String parlor) {
        this.parlor = parlor;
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

    public List<String> getLocationName() {
        return locationName;
    }

    public void setLocationName(List<String> locationName) {
        this.locationName = locationName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    public void setAlbum(boolean isAlbum) {
        this.isAlbum = isAlbum;
    }

    public ShareModel getShare() {
        return share;
    }

    public void setShare(ShareModel share) {
        this.share = share;
    }

    public boolean isAuthed() {
        return isAuthed;
    }

    public void setAuthed(boolean isAuthed) {
        this.isAuthed = isAuthed;
    }

	public List<String> getVideo() {
		return video;
	}

	public void setVideo(List<String> video) {
		this.video = video;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getBedroomId() {
		return bedroomId;
	}

	public String getBedroomTypeId() {
		return bedroomTypeId;
	}

	public String getSexId() {
		return sexId;
	}

	/**
	 * Builds one line from every field in a fixed order that differs slightly from the
	 * declarations, with isFavorite printed right after user. String fields are wrapped in single
	 * quotes, except latitude and longitude. Lists and nested models print through their own
	 * toString. A null field prints as null, inside quotes for the quoted fields, so it looks the
	 * same as the text null.
	 */
	@Override
    public String toString() {
        return "RentDetailsValueModel{" +
                "id='" + id + '\'' +
                ", pic=" + pic +
                ", picRoomie=" + picRoomie +
                ", picHouse=" + picHouse +
                ", user=" + user +
                ", isFavorite=" + isFavorite +
                ", checkinDate='" + checkinDate + '\'' +
                ", location=" + location +
                ", publishTime='" + publishTime + '\'' +
                ", money='" + money + '\'' +
                ", extMessage='" + extMessage + '\'' +
                ", facility=" + facility +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", itemType=" + itemType +
                ", comment=" + comment +
                ", isDouban=" + isDouban +
                ", showReplayTitle=" + showReplayTitle +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", address='" + address + '\'' +
                ", neighborhoodName='" + neighborhoodName + '\'' +
                ", orientation='" + orientation + '\'' +
                ", flootTotal='" + flootTotal + '\'' +
                ", floor='" + floor + '\'' +
                ", area='" + area + '\'' +
                ", restroom='" + restroom + '\'' +
                ", bedroom='" + bedroom + '\'' +
                ", parlor='" + parlor + '\'' +
                ", typeId='" + typeId + '\'' +
                ", typeValueId='" + typeValueId + '\'' +
                ", locationName=" + locationName +
                ", cityId='" + cityId + '\'' +
                ", stateId='" + stateId + '\'' +
                ", isMine=" + isMine +
                ", isAlbum=" + isAlbum +
                ", isAuthed=" + isAuthed +
                ", share=" + share +
                ", video=" + video +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", bedroomId='" + bedroomId + '\'' +
                ", bedroomTypeId='" + bedroomTypeId + '\'' +
                ", sexId='" + sexId + '\'' +
                '}';
    }
}
