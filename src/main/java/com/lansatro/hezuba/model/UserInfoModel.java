/*
 * Holds a user's profile. The annotated scalar fields are columns of tb_userinfo through ORMLite,
 * while the pictures, tag lists, tag id lists and published listing are plain fields that live
 * only in memory and in JSON. The LoginUserInfoModel constructor fills just the identity, avatar
 * and tag ids. Parceling goes through Gson: writeToParcel writes the whole object as one JSON
 * string and CREATOR parses it back, so the unstored fields also cross between screens.
 */
package com.lansatro.hezuba.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.Map;

/**
 * 用户信息。Rows are stored in the tb_userinfo table (the scalar fields only). tag maps a tag
 * group (1 ideal roommate, 2 my tags) to tags; myTag and hisTag hold the tag ids taken from it.
 * It travels in intents as its JSON text.
 */
@DatabaseTable(tableName = "tb_userinfo")
public class UserInfoModel implements Parcelable {

    /**
     * id = true makes the user id the primary key, so one row exists per user.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String sid;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String nickname;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String birthday;
    /**
     * sexId is an Integer, not an int, so it can be null when no sex is given; unboxing getSexId
     * into an int then throws NullPointerException.
     */
    @DatabaseField
    private Integer sexId;
    @DatabaseField
    private String sexName;
    @DatabaseField
    private String constellationId;
    @DatabaseField
    private String constellationName;
    @DatabaseField
    private String constellation;
    @DatabaseField
    private String positionProvinceId;
    @DatabaseField
    private String positionProvinceName;
    @DatabaseField
    private String positionCityId;
    @DatabaseField
    private String positionCityName;
    @DatabaseField
    private String collegeId;
    @DatabaseField
    private String collegeName;
    @DatabaseField
    private String profession;
    @DatabaseField
    private String professionId;
    @DatabaseField
    private String professionName;
    @DatabaseField
    private String company;
    @DatabaseField
    private String regTime;
    @DatabaseField
    private String zmScore;
    /**
     * The bind flags are primitives, so they read false whenever no value is given.
     */
    @DatabaseField
    private boolean bindQQ;
    @DatabaseField
    private boolean bindWechat;
    @DatabaseField
    private boolean bindWeibo;

    private List<PicModel> picture;
    /**
     * Gson turns the JSON object keys into Integer keys, so lookups have to use the int group
     * numbers 1 or 2 rather than strings.
     */
    private Map<Integer, List<TagValueModel>> tag;
    private List<TagValueModel> tagMine;
    private List<TagValueModel> tagRoomie;
    private List<String> tagRoomieSpecial;
    private List<Integer> myTag;
    private List<Integer> hisTag;
    private PublishedValueModel myPublished;

    public UserInfoModel() {
    }

    /**
     * Takes over the logged-in user: id, session id, nickname, avatar and tag ids.
     */
    public UserInfoModel(LoginUserInfoModel loginUser) {
        // Throws NullPointerException when loginUser is null. Every field the constructor does not
        // copy keeps its default: null for objects and false for the bind flags.
        this.id = loginUser.getId();
        this.sid = loginUser.getSid();
        this.nickname = loginUser.getNickname();
        this.avatar = loginUser.getAvatar();
        this.myTag = loginUser.getMyTag();
        this.hisTag = loginUser.getHisTag();
    }

    public String getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public String getMobile() {
        return mobile;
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

    public String getBirthday() {
        return birthday;
    }

    public Integer getSexId() {
        return sexId;
    }

    public String getSexName() {
        return sexName;
    }

    public String getConstellationId() {
        return constellationId;
    }

    public String getConstellationName() {
        return constellationName;
    }

    public String getPositionProvinceId() {
        return positionProvinceId;
    }

    public String getPositionProvinceName() {
        return positionProvinceName;
    }

    public String getPositionCityName() {
        return positionCityName;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public String getProfession() {
        return profession;
    }

    public String getProfessionName() {
        return professionName;
    }

    public String getCompany() {
        return company;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getZmScore() {
        return zmScore;
    }

    public void setZmScore(String zmScore) {
        this.zmScore = zmScore;
    }

    public boolean isBindQQ() {
        return bindQQ;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public boolean isBindWeibo() {
        return bindWeibo;
    }

    public List<PicModel> getPicture() {
        return picture;
    }

    public Map<Integer, List<TagValueModel>> getTag() {
        return tag;
    }

    public List<TagValueModel> getTagMine() {
        return tagMine;
    }

    public List<TagValueModel> getTagRoomie() {
        return tagRoomie;
    }

    public List<String> getTagRoomieSpecial() {
        return tagRoomieSpecial;
    }

    public List<Integer> getMyTag() {
        return myTag;
    }

    /**
     * setMyTag and setHisTag store the given list reference as is; nothing here copies it.
     */
    public void setMyTag(List<Integer> myTag) {
        this.myTag = myTag;
    }

    public List<Integer> getHisTag() {
        return hisTag;
    }

    public void setHisTag(List<Integer> hisTag) {
        this.hisTag = hisTag;
    }

    public PublishedValueModel getMyPublished() {
        return myPublished;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson serializes every field, including the unstored lists and nested models, into
        // one string; null fields are left out of the JSON, and flags are not used.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel source) {
            // Reads back the single string written by writeToParcel, so the two methods have to
            // change together; fields missing from the JSON keep their defaults.
            return new Gson().fromJson(source.readString(), UserInfoModel.class);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };

    @Override
    public String toString() {
        // Prints only the identity, contact, score and tag fields; the other columns and lists are
        // left out.
        return "UserInfoModel{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sexId=" + sexId +
                ", mobile='" + mobile + '\'' +
                ", zmScore='" + zmScore + '\'' +
                ", tag=" + tag +
                ", myTag=" + myTag +
                ", hisTag=" + hisTag +
                '}';
    }
}
