/*
 * Holds one user's profile: identity and contact strings, plus location, school and star-sign data
 * each kept as an id and a display name, a tag map, and a PersonalPublishModel under published.
 * Every accessor simply stores or returns its field, so the id and name of a pair are set
 * separately and can disagree, since nothing keeps them in step. toString writes out every field,
 * nested objects through their own toString.
 */
package com.lansatro.hezuba.model;

import java.util.List;
import java.util.Map;

public class PersonalDetailModel {
    /**
     * All ids are strings, so an id like "007" keeps its leading zeros and equality must use
     * equals, not numeric comparison.
     */
    private String id;
    private String mobile;
    private String nickname;
    private String avatar;
    /**
     * Stored as given; no age is computed and no date format is checked.
     */
    private String birthday;//出生日期
    private String profession;

    private String company;
    /**
     * 当前省份/城市id
     */
    private String positionProvinceId;
    /**
     * Like the province id above, this is not linked to positionCityName; setting one leaves the
     * other unchanged.
     */
    private String positionCityId;

    /**
     * 星座
     */
    private String constellationId;

    /**
     * School id kept apart from collegeName, which must be set on its own.
     */
    private String collegeId;//学校 ID

    /**
     * 性别
     */
    private String sexId;


    /**
     * 我的留言
     */
    private String wordsRoomie;
    /**
     * 注册IP
     */
    private String regIp;
    /**
     * 注册时间
     */
    private String regTime;
    /**
     * 星座
     */

    private String constellation;

    /**
     * 学校
     */
    private String collegeName;
    /**
     * Display name kept next to positionCityId; this class never derives one from the other, so
     * both must be set for a consistent profile.
     */
    private String positionCityName;
    private String positionProvinceName;
    /**
     * Tags grouped by an Integer key, each key holding its own list of TagValueModel; the map is
     * stored by reference, and an absent key gives null from get rather than an empty list.
     */
    private Map<Integer, List<TagValueModel>> tag;

    private PersonalPublishModel published;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPositionProvinceId() {
        return positionProvinceId;
    }

    public void setPositionProvinceId(String positionProvinceId) {
        this.positionProvinceId = positionProvinceId;
    }

    public String getPositionCityId() {
        return positionCityId;
    }

    public void setPositionCityId(String positionCityId) {
        this.positionCityId = positionCityId;
    }

    public String getConstellationId() {
        return constellationId;
    }

    public void setConstellationId(String constellationId) {
        this.constellationId = constellationId;
    }

    public String getCollegeId() {
        return collegeId;
    }

    public void setCollegeId(String collegeId) {
        this.collegeId = collegeId;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    public String getWordsRoomie() {
        return wordsRoomie;
    }

    public void setWordsRoomie(String wordsRoomie) {
        this.wordsRoomie = wordsRoomie;
    }

    public String getRegIp() {
        return regIp;
    }

    public void setRegIp(String regIp) {
        this.regIp = regIp;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public String getPositionCityName() {
        return positionCityName;
    }

    public void setPositionCityName(String positionCityName) {
        this.positionCityName = positionCityName;
    }

    public String getPositionProvinceName() {
        return positionProvinceName;
    }

    public void setPositionProvinceName(String positionProvinceName) {
        this.positionProvinceName = positionProvinceName;
    }

    /**
     * Returns the same map instance that was set, so edits by a caller change this profile too.
     */
    public Map<Integer, List<TagValueModel>> getTag() {
        return tag;
    }

    public void setTag(Map<Integer, List<TagValueModel>> tag) {
        this.tag = tag;
    }

    public PersonalPublishModel getPublished() {
        return published;
    }

    public void setPublished(PersonalPublishModel published) {
        this.published = published;
    }

    /**
     * Nested values print through Map.toString and PersonalPublishModel.toString, e.g. a tag map
     * with one key prints like tag={1=[...]}, and unset strings show as 'null'.
     */
    @Override
    public String toString() {
        return "PersonalDetailModel{" +
                "id='" + id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", profession='" + profession + '\'' +
                ", company='" + company + '\'' +
                ", positionProvinceId='" + positionProvinceId + '\'' +
                ", positionCityId='" + positionCityId + '\'' +
                ", constellationId='" + constellationId + '\'' +
                ", collegeId='" + collegeId + '\'' +
                ", sexId='" + sexId + '\'' +
                ", wordsRoomie='" + wordsRoomie + '\'' +
                ", regIp='" + regIp + '\'' +
                ", regTime='" + regTime + '\'' +
                ", constellation='" + constellation + '\'' +
                ", collegeName='" + collegeName + '\'' +
                ", positionCityName='" + positionCityName + '\'' +
                ", positionProvinceName='" + positionProvinceName + '\'' +
                ", tag=" + tag +
                ", published=" + published +
                '}';
    }
}
