/*
 * Holds process-wide static caches for filter and user data and answers id lookups against them.
 * Area filter data comes from a JSON string stored in UserPrefs under "home_data". When nothing is
 * stored, getAllFilter fires a network request and returns null; the success callback saves and
 * parses the response so that later calls find it. Lookups walk that tree one level at a time: a
 * value entry by id, then its regions or subway lines, then marks or stations. User info and house
 * configurations load lazily from the local database, room and house types come from UserPrefs,
 * and ids are compared after parsing them with Integer.valueOf.
 */
package com.lansatro.hezuba.utils;

import android.text.TextUtils;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.model.BaseJsonModel;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.model.HouseTypeModel;
import com.lansatro.hezuba.model.RoomTypeModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.model.filter.AllFilterModel;
import com.lansatro.hezuba.model.filter.MarkModel;
import com.lansatro.hezuba.model.filter.RegionModel;
import com.lansatro.hezuba.model.filter.SubwayModel;
import com.lansatro.hezuba.model.filter.SubwayStationModel;
import com.lansatro.hezuba.model.filter.ValueModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.google.gson.Gson;

import java.util.List;

public class FilterCache {

    private static final String TAG = FilterCache.class.getSimpleName();

    private static final Gson gson = GsonHelper.getGson();

    /**
     * Raw JSON from UserPrefs. Once this is non-empty it is never read from UserPrefs again.
     */
    private static String homeDataJson;

    /**
     * Parsed once from homeDataJson and reused after that. The lookup methods read this field
     * after calling getAllFilter and ignore that method's return value.
     */
    private static AllFilterModel allFilter;

    private static List<HouseConfigValueModel> houseConfigs;

    private static UserInfoModel userInfo;

    public static UserInfoModel getUserInfo() {
        // Cached after the first query that returns a model. While the database, its DAO or a user
        // id is missing, the field stays null and the query is retried on the next call.
        // setUserInfo and clearUserInfo replace or drop it.
        if (userInfo == null) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
            if (databaseHelper != null) {
                if (databaseHelper.rawSqlDao != null) {
                    if (!TextUtils.isEmpty(UserPrefs.getUserId())) {
                        // The stored user id must be numeric, otherwise Integer.valueOf throws
                        // NumberFormatException.
                        userInfo = databaseHelper.rawSqlDao.queryById(Integer.valueOf(UserPrefs.getUserId()));
                    }
                }
            }
        }
        return userInfo;
    }

    public static List<HouseConfigValueModel> getHouseConfigs() {
        // An empty list counts as not loaded, so each call retries the database until rows exist.
        if (houseConfigs == null || houseConfigs.size() == 0) {
            loadHouseConfigs();
        }
        return houseConfigs;
    }

    public static CommonModel findRoomType(int id) {
        RoomTypeModel roomType = UserPrefs.getRoomType();
        if (roomType != null && roomType.getValue() != null) {
            List<CommonModel> commons = roomType.getValue();
            if (commons != null) {
                for (CommonModel common : commons) {
                    if (common != null && !TextUtils.isEmpty(common.getId())) {
                        // The Integer is unboxed for ==, so this compares values, not references.
                        // The first match wins, and entries with a null or empty id are skipped.
                        if (Integer.valueOf(common.getId()) == id) {
                            return common;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static CommonModel findHouseType(int id) {
        HouseTypeModel houseType = UserPrefs.getHouseType();
        if (houseType != null && houseType.getValue() != null) {
            List<CommonModel> commons = houseType.getValue();
            if (commons != null) {
                for (CommonModel common : commons) {
                    if (common != null && !TextUtils.isEmpty(common.getId())) {
                        if (Integer.valueOf(common.getId()) == id) {
                            return common;
                        }
                    }
                }
            }
        }
        return null;
    }
    public static CommonModel findCommonById(int id) {
        if(DatabaseHelper.getInstance().commonDao != null){
            // Returns whatever the DAO finds for this id, or null when the DAO is missing or has
            // no row.
            CommonModel common = DatabaseHelper.getInstance().commonDao.getById(id);
            if(common != null){
                return common;
            }
        }
        return null;
    }
    public static RegionModel findRegion(int valueId, int regionId) {
        RegionModel regionModel = null;
        // Called only to fill allFilter. On a first run with nothing stored it just sends the
        // request, and the method returns null.
        getAllFilter();
        if (allFilter != null) {
            List<RegionModel> list = getRegions(valueId);
            if (list != null && list.size() > 0) {
                for (RegionModel item : list) {
                    if (item != null && !TextUtils.isEmpty(item.getId())) {
                        if (Integer.valueOf(item.getId()) == regionId) {
                            regionModel = item;
                            break;
                        }
                    }
                }
            }
        }
        return regionModel;
    }

    public static List<RegionModel> getRegions(int valueId) {
        List<RegionModel> regions = null;
        getAllFilter();
        if (allFilter != null) {
            List<ValueModel> valueModels = allFilter.getValue();
            if (valueModels != null && valueModels.size() > 0) {
                for (ValueModel item : valueModels) {
                    if (!TextUtils.isEmpty(item.getId())) {
                        // Picks the first value entry whose numeric id equals valueId and returns
                        // its region list, which may itself be null.
                        if (Integer.valueOf(item.getId()) == valueId) {
                            regions = item.getRegion();
                            break;
                        }
                    }
                }
            }
        }
        return regions;
    }

    public static List<SubwayModel> getSubways(int valueId) {
        List<SubwayModel> subways = null;
        getAllFilter();
        if (allFilter != null) {
            List<ValueModel> valueModels = allFilter.getValue();
            if (valueModels != null && valueModels.size() > 0) {
                for (ValueModel item : valueModels) {
                    if (!TextUtils.isEmpty(item.getId())) {
                        if (Integer.valueOf(item.getId()) == valueId) {
                            // Same match as getRegions, but returns the entry's subway lines.
                            subways = item.getSubway();
                            break;
                        }
                    }
                }
            }
        }
        return subways;
    }

    public static List<MarkModel> getMarks(int valueId, int regionId) {
        // Two levels: the value entry by valueId, then the region by regionId. Returns that
        // region's marks, or null if either step finds nothing.
        List<RegionModel> regions = getRegions(valueId);
        if (regions != null && regions.size() > 0) {
            for (RegionModel item : regions) {
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    if (Integer.valueOf(item.getId()) == regionId) {
                        return item.getMark();
                    }
                }
            }
        }
        return null;
    }

    public static List<SubwayStationModel> getSubwayStations(int valueId, int subwayId) {
        // Two levels: the value entry by valueId, then the subway line by subwayId. Returns its
        // stations or null.
        List<SubwayModel> subways = getSubways(valueId);
        if (subways != null && subways.size() > 0) {
            for (SubwayModel item : subways) {
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    if (Integer.valueOf(item.getId()) == subwayId) {
                        return item.getSubwayStation();
                    }
                }
            }
        }
        return null;
    }

    public static MarkModel findMark(int valueId, int regionId, int markId) {
        // Three levels deep: value entry, region, then the mark whose id equals markId.
        List<MarkModel> marks = getMarks(valueId, regionId);
        if (marks != null) {
            for (MarkModel item : marks) {
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    if (Integer.valueOf(item.getId()) == markId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public static void setUserInfo(UserInfoModel userInfoModel) {
        userInfo = userInfoModel;
    }

    /**
     * Runs only while the cache is empty. Each loaded item goes through addPicAndSaveDb before the
     * whole list is written back with insertBatch.
     */
    public static void loadHouseConfigs() {
        if (houseConfigs == null || houseConfigs.size() == 0) {
            if (DatabaseHelper.getInstance() != null && DatabaseHelper.getInstance().houseConfigValueDao != null) {
                houseConfigs = DatabaseHelper.getInstance().houseConfigValueDao.findAll();
                if (houseConfigs != null && houseConfigs.size() > 0) {
                    for (HouseConfigValueModel item : houseConfigs) {
                        item.addPicAndSaveDb(item);
                    }
                    DatabaseHelper.getInstance().houseConfigValueDao.insertBatch(houseConfigs);
                } else {
                    // With no stored rows, this asks the application to start its cache service.
                    // houseConfigs stays null or empty, so the next getHouseConfigs call queries
                    // the database again.
                    HezubaApplication.getInstance().startCacheService();
                }
            }
        }
    }

    public static AllFilterModel getFilterData() {
        return getAllFilter();
    }

    public static void clearUserInfo() {
        userInfo = null;
    }

    public static AllFilterModel getAllFilter() {
        if (TextUtils.isEmpty(homeDataJson)) {
            // An empty string is the default when the key is absent, which sends control to
            // requestHomeData below.
            homeDataJson = UserPrefs.getString("home_data", "");
        }

        if (TextUtils.isEmpty(homeDataJson)) {
            // Each call made while nothing is stored sends another request. This call still
            // returns null, because the response arrives asynchronously.
            requestHomeData();
        } else {
            if (allFilter == null) {
                allFilter = gson.fromJson(homeDataJson, AllFilterModel.class);
            }
            if (allFilter == null) {
                return null;
            }
            return allFilter;
        }

        return null;
    }

    private static void requestHomeData() {
        LogUtils.logWarn(TAG, "请求生活圈数据");
        HttpUtil.post(HttpRequestHelper.createRequestParams(ApiUrls.SPHERE_SUBWAY_DICT_URL), new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logWarn(TAG, "请求生活圈数据成功:" + result);
                BaseJsonModel baseJsonModel = GsonHelper.parseModel(result, BaseJsonModel.class);
                LogUtils.logWarn(TAG, "请求生活圈数据model:" + baseJsonModel);
                // Only errorCode 0 is kept. The whole raw response is saved, and that same string
                // is what getAllFilter parses as AllFilterModel.
                if (baseJsonModel.getErrorCode() == 0) {
                    UserPrefs.saveString("home_data", result);
                    // homeDataJson is still empty at this point, so getFilterData reads
                    // "home_data" again, finds the string just saved and parses it into allFilter;
                    // the cache is filled here.
                    AllFilterModel homeData = getFilterData();
                    if (homeData != null) {
                        List<ValueModel> subways = homeData.getValue();
                        if (subways != null && subways.size() > 0) {
                            for (ValueModel item : subways) {
                                LogUtils.logError(TAG, "当前的城市id：" + item.getId());
                                LogUtils.logError(TAG, "当前的城市名：" + item.getName());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure is only logged. Nothing is saved, so the next getAllFilter call sends
                // a new request.
                LogUtils.logDebug(TAG, "requestHomeData", ex);
            }
        });
    }
}
