package com.lansatro.hezuba.config;

import com.lansatro.hezuba.model.LocationModel;
import com.lansatro.hezuba.model.PicModel;
import com.lansatro.hezuba.model.RentDetailsValueModel;

import java.util.List;

/**
 * 修改已发布帖子时的数据: the detail screen stores the post here before opening the publish
 * screen, which fills its form from it. needRefresh asks the detail screen to reload after an edit.
 */
public class AppConfig {

    public static boolean isEditing;
    public static RentDetailsValueModel editModel;
    public static String editPostId;
    public static String editCityId;
    public static String editDistrictId;
    public static String editMarkId;
    public static String editMoney;
    public static String editCheckinDate;
    public static String editExtMessage;
    public static boolean editIsAlbum;
    public static List<PicModel> editPictures;

    public static boolean needRefresh;

    /**
     * The location list holds the district first and then the mark.
     */
    public static void setEditModel(RentDetailsValueModel model) {
        isEditing = true;
        editModel = model;
        editPostId = model.getTypeValueId();
        editCityId = model.getCityId();
        List<LocationModel> location = model.getLocation();
        editDistrictId = location != null && location.size() > 0 ? location.get(0).getId() : null;
        editMarkId = location != null && location.size() > 1 ? location.get(1).getId() : null;
        editMoney = model.getMoney();
        editCheckinDate = model.getCheckinDate();
        editExtMessage = model.getExtMessage();
        editIsAlbum = model.isAlbum();
        editPictures = model.getPic();
    }

    public static void clearEditData() {
        isEditing = false;
        editModel = null;
        editPostId = null;
        editCityId = null;
        editDistrictId = null;
        editMarkId = null;
        editMoney = null;
        editCheckinDate = null;
        editExtMessage = null;
        editIsAlbum = false;
        editPictures = null;
    }

    /**
     * Ends the edit session when the detail screen closes.
     */
    public static void reset() {
        needRefresh = false;
        clearEditData();
    }
}
