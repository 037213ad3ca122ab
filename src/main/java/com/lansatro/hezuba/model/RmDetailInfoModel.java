/*
 * Holds the detail of one room as carried inside RoomDetailModel, through plain getters and
 * setters with no logic. Alongside the general listing fields it keeps separate Douban title and
 * content strings and groups photos in a map keyed by integer. Every field stays null or false
 * until set.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

public class RmDetailInfoModel {
	/**
	 * The field and both of its accessors use the spelling aparment, so any lookup by property
	 * name has to use that exact spelling.
	 */
	private List<ApartmentModel> aparment;// 公寓信息
	private String checkinDate;// 入住日期
	private String cityId;// 城市
	private String doubanContent;// 该房间在豆瓣上的描述
	private String doubanTitle;// 该房间在豆瓣上的标题
	private String extMessage;// 其他信息
	private List<String> facility;// 生活设施,交通设施
	private String id;// id
	private boolean isDouban;// 是否是豆瓣帖子
	private boolean isFavorite;// 是否已经收藏
	private List<LocationModel> location;// 起始位置
	private String money;// 租金
	/**
	 * Photos grouped under integer keys. Looking up a key that is not present gives null from get,
	 * not an empty list.
	 */
	private Map<Integer, List<PicModel>> pic;
	private String publishTime;// 发布日期
	/**
	 * The count is kept as text; callers parse it before comparing or adding.
	 */
	private String replyNum;// 回复数量
	private String sexId;
	private String stateId;// 州属
	private HzUserModel user;// 房东信息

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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSexId() {
		return sexId;
	}

	public void setSexId(String sexId) {
		this.sexId = sexId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getCheckinDate() {
		return checkinDate;
	}

	public void setCheckinDate(String checkinDate) {
		this.checkinDate = checkinDate;
	}

	public String getExtMessage() {
		return extMessage;
	}

	public void setExtMessage(String extMessage) {
		this.extMessage = extMessage;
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

	public Map<Integer, List<PicModel>> getPic() {
		return pic;
	}

	public void setPic(Map<Integer, List<PicModel>> pic) {
		this.pic = pic;
	}

	public HzUserModel getUser() {
		return user;
	}

	public void setUser(HzUserModel user) {
		this.user = user;
	}

	public boolean isDouban() {
		return isDouban;
	}

	/**
	 * Both flag setters keep Is in their names, while their getters are isDouban and isFavorite.
	 */
	public void setIsDouban(boolean isDouban) {
		this.isDouban = isDouban;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public List<LocationModel> getLocation() {
		return location;
	}

	public void setLocation(List<LocationModel> location) {
		this.location = location;
	}

	public List<String> getFacility() {
		return facility;
	}

	public void setFacility(List<String> facility) {
		this.facility = facility;
	}

	public List<ApartmentModel> getAparment() {
		return aparment;
	}

	public void setAparment(List<ApartmentModel> aparment) {
		this.aparment = aparment;
	}
}
