/*
 * Started service that fills local database tables with dictionary data from the server: house
 * facilities, universities, gender, constellations, provinces with cities, professions and cities.
 * startService launches it. On each onStartCommand, when the network is up and DatabaseHelper
 * exists, it runs the seven cache steps in order. Most steps first check whether their table
 * already has rows and skip the request if it does. Responses are parsed with GsonHelper and
 * written in batches, mostly on a new thread started from the success callback. Because the
 * requests are asynchronous, the steps overlap and finish in no fixed order.
 */
package com.lansatro.hezuba.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lansatro.hezuba.HezubaApplication;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.db.CommonDao;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.db.ProvinceCityValueDao;
import com.lansatro.hezuba.model.CityAllModel;
import com.lansatro.hezuba.model.CityNameModel;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.model.ConstellationModel;
import com.lansatro.hezuba.model.ConstellationValueModel;
import com.lansatro.hezuba.model.GenderModel;
import com.lansatro.hezuba.model.GenderValueModel;
import com.lansatro.hezuba.model.HouseConfigModel;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.model.ProfessionModel;
import com.lansatro.hezuba.model.ProfessionValueModel;
import com.lansatro.hezuba.model.ProvinceCityModel;
import com.lansatro.hezuba.model.ProvinceCityValueModel;
import com.lansatro.hezuba.model.UniversityModel;
import com.lansatro.hezuba.model.UniversityNameModel;
import com.lansatro.hezuba.model.UniversityProvinceValueModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.NetworkUtils;
import com.lansatro.hezuba.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/*service用于缓存相关数据*/
public class CacheService extends Service {
    private static final String TAG = CacheService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through startService; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logError(TAG, "onCreate");
    }

    /**
     * The application context set in the constructor, used for the network check in
     * noNeddLoginCache and for DatabaseHelper.init in cacheCity.
     */
    private Context context;

    public CacheService() {
        // The service's own Context methods cannot be used in the constructor, because its base
        // context is attached only after construction, so the application object is used instead.
        context = HezubaApplication.getInstance();
    }

    /**
     * Static entry point that starts the service through the application Context; each call leads
     * to another onStartCommand.
     */
    public static void startService() {
        Context ctx = HezubaApplication.getInstance().getContext();
        ctx.startService(new Intent(ctx, CacheService.class));
        LogUtils.logError(TAG, "开启缓存服务");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logError(TAG, "onStartCommand");

        // Runs on every start request, so each startService call repeats the checks and any needed
        // downloads.
        noNeddLoginCache();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 无需登录缓存数据
     */
    private void noNeddLoginCache() {
        // 有网络时更新缓存
        if (NetworkUtils.isNetworkAvailable(context) && DatabaseHelper.getInstance() != null) {
            // The seven steps run in this order but only start their requests, and the results
            // arrive later. Several steps read DatabaseHelper.getInstance() fields without a null
            // check and rely on the guard above.
            cacheHouseConfig();
            cacheUniversity();
            cacheGender();
            cacheConstellation();
            cacheProvinceCity();
            cacheProfession();
            cacheCity();
        }
    }

    /**
     * 缓存城市
     */
    private void cacheCity() {
        // Both flags are taken before the database may be initialized below, so a database created
        // during this call leaves isInitDB false and no request is sent this time.
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        boolean isInitDB = DatabaseHelper.getInstance() != null;

        if (DatabaseHelper.getInstance() == null) {
            // Without a stored user ID the database cannot be opened here, so city caching stops.
            if (TextUtils.isEmpty(UserPrefs.getUserId())) {
                LogUtils.logVerbose(TAG, "当前用户未登录...");
                return;
            }

            // 初始化数据库
            DatabaseHelper.init(context, UserPrefs.getUserId());
        }

        // Creates the DAOs when the helper exists but its DAOs have not been set up yet.
        if (DatabaseHelper.getInstance().commonDao == null) {
            DatabaseHelper.getInstance().initDaos();
        }

        CommonDao commonDao = DatabaseHelper.getInstance().commonDao;
        boolean isLocalNull = false; // 城市数据是否为空
        // A null or empty city table marks the data as missing; any stored row skips the request.
        if (commonDao.getAll() == null
                || commonDao.getAll().size() <= 0) {
            isLocalNull = true;
        }
        if (isConnected
                && isInitDB
                && commonDao != null
                && isLocalNull) {
            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CITY_LIST_URL);

            // The request is asynchronous, and onSuccess receives the raw response text, which is
            // logged as JSON before parsing.
            HttpUtil.post(params, new LoggingProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.logJson(TAG, result);
                    final CityAllModel model = GsonHelper.parseModel(result, CityAllModel.class);
                    // errorCode 0 marks success; any other code only logs and leaves the table
                    // empty, so the next start tries again.
                    if (model != null && model.getErrorCode() == 0) {
                        ArrayList<CommonModel> list = (ArrayList<CommonModel>) model.getValue();
                        if (list != null && list.size() > 0) {
                            // Unlike most other steps, this insert runs directly on the callback's
                            // thread rather than on a new thread.
                            DatabaseHelper.getInstance().commonDao.insertAll(list);
                        }
                    } else {
                        LogUtils.logInfo(TAG, "获取城市数据失败...");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.logWarn(TAG, ex.toString());
                }
            });
        }

    }

    /**
     * 缓存职业
     */
    private void cacheProfession() {
        // Skips only when the helper or its DAO is missing; no stored rows are checked, so the
        // list is requested and inserted on every start.
        boolean isInitDB = DatabaseHelper.getInstance() != null;
        if (isInitDB && DatabaseHelper.getInstance().professionDao != null) {
            RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.PROFESSION_DICT_URL);
            HttpUtil.post(params, new LoggingProgressCallback<String>() {

                @Override
                public void onSuccess(final String result) {
                    // Parsing and the batch insert run on a new thread, so the callback returns at
                    // once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ProfessionModel model = GsonHelper.parseModel(result, ProfessionModel.class);
                            // No errorCode is checked here: any parsed model whose list is
                            // non-null, even an empty list, goes to insertBatch.
                            if (model != null) {
                                ArrayList<ProfessionValueModel> list = model.getValue();
                                if (list != null) {
                                    DatabaseHelper.getInstance().professionDao.insertBatch(list);
                                }
                            } else {
                                LogUtils.logWarn(TAG, "获取职业数据出错");
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged; nothing retries until the next start.
                    LogUtils.logDebug(TAG, "initCacheData", ex);
                }
            });
        }
    }

    /**
     * 缓存大学
     */
    private void cacheUniversity() {
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        boolean isInitDB = DatabaseHelper.getInstance() != null;

        // Runs only with a network, an initialized database and a logged-in user; the rows already
        // in provinceCityDao decide whether to fetch.
        if (isConnected && isInitDB && UserPrefs.isLoggedIn()) {
            List<UniversityProvinceValueModel> provinceCityList = DatabaseHelper.getInstance().provinceCityDao.findAll();
            RequestParams params;
            // Any stored row counts as done, so the request is skipped.
            if (provinceCityList != null && provinceCityList.size() > 0) {
                LogUtils.logError(TAG, "之前已经缓存过大学数据，不在缓存");
            } else {
                 params = HttpRequestHelper.createRequestParams(ApiUrls.COLLEGE_DICT_URL);
                LogUtils.logError(TAG, "request url:" + ApiUrls.COLLEGE_DICT_URL);

                HttpUtil.post(params, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body is dropped without a log.
                                if (!TextUtils.isEmpty(result)) {
                                    long starttime = System.currentTimeMillis();
                                    final UniversityModel model = GsonHelper.parseModel(result, UniversityModel.class);
                                    if (model != null && model.getErrorCode() == 0) {
                                        ArrayList<UniversityProvinceValueModel> list
                                                = (ArrayList<UniversityProvinceValueModel>) model.getValue();
                                        if (list != null && list.size() > 0) {
                                            // Each college is linked to its province before the
                                            // colleges are batch-inserted through
                                            // universityProvinceDao; the provinces go in
                                            // afterwards through provinceCityDao, and their
                                            // presence marks the step as done. For example, a
                                            // province with 3 colleges sets itself on all 3, those
                                            // 3 are inserted, and the province is stored later
                                            // with the rest.
                                            for (UniversityProvinceValueModel valueModel : list) {
                                                ArrayList<UniversityNameModel> cities = valueModel.getCollege();
                                                if (cities != null && cities.size() > 0) {
                                                    for (final UniversityNameModel cityModel : cities) {
                                                        cityModel.setUniversityValueModel(valueModel);
                                                    }
                                                    DatabaseHelper.getInstance().universityProvinceDao.insertBatch(cities);
                                                }
                                            }
                                            DatabaseHelper.getInstance().provinceCityDao.insertBatch(list);
                                        }

                                        // The elapsed milliseconds from the start of parsing to
                                        // the end of the inserts are logged as the caching cost.
                                        final long endtime = System.currentTimeMillis();
                                        LogUtils.logWarn(TAG, "缓存大学数据到数据库耗时：" + (endtime - starttime));
                                    } else {
                                        LogUtils.logWarn(TAG, "获取大学数据出错");
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // With no provinces stored, the next start requests the list again.
                        LogUtils.logDebug(TAG, "initCacheData", ex);
                    }
                });
            }
        }
    }

    /**
     * 缓存房屋配置
     */
    private void cacheHouseConfig() {
        boolean isInitDB = DatabaseHelper.getInstance() != null;
        if (isInitDB && DatabaseHelper.getInstance().houseConfigValueDao != null) {
            // Exactly 13 stored facility rows count as complete. Any other count, including more
            // than 13, refreshes: with 12 rows, each gets addPicAndSaveDb, all are re-inserted,
            // and then the list is fetched from the server.
            if(DatabaseHelper.getInstance().houseConfigValueDao.findAll().size()==13){
                // The in-memory FilterCache is loaded only on this complete-table path.
                FilterCache.loadHouseConfigs();
                LogUtils.logDebug(TAG, "已经缓存过房屋配置数据，不在缓存");
            }else{
                List<HouseConfigValueModel> houseConfigValueModels = DatabaseHelper.getInstance().houseConfigValueDao.findAll();
                if (houseConfigValueModels !=null && houseConfigValueModels.size()>0){
                    // Reattaches picture resources to the rows already stored, before the server
                    // list arrives.
                    for (HouseConfigValueModel model :houseConfigValueModels){
                        model.addPicAndSaveDb(model);
                    }
                    DatabaseHelper.getInstance().houseConfigValueDao.insertBatch(houseConfigValueModels);
                    LogUtils.logVerbose(TAG, "更新房屋配置图片资源完毕");
                }
                LogUtils.logVerbose(TAG, "开始缓存房屋配置");
                // Requested even after the stored rows were refreshed above, so both stored and
                // fetched rows pass through insertBatch.
                RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.RENT_FACILITY_DICT_URL);
                HttpUtil.post(params, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result)) {
                                    HouseConfigModel model = GsonHelper.parseModel(result, HouseConfigModel.class);
                                    if (model != null && model.getErrorCode() == 0) {
                                        ArrayList<HouseConfigValueModel> list = (ArrayList<HouseConfigValueModel>) model.getValue();
                                        if (list != null && list.size() > 0) {
                                            for (HouseConfigValueModel valueModel : list) {
                                                // Each fetched row also gets addPicAndSaveDb before
                                                // the batch insert.
                                                valueModel.addPicAndSaveDb(valueModel);
                                            }
                                            DatabaseHelper.getInstance().houseConfigValueDao.insertBatch(list);
                                        }
                                    } else {
                                        LogUtils.logWarn(TAG, "获取房屋配置数据出错");
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // After a failure the row count is still not 13, so the next start
                        // refreshes again.
                        LogUtils.logDebug(TAG, "initCacheData", ex);
                    }
                });


            }

        }
    }

    /**
     * 缓存星座
     */
    private void cacheConstellation() {
        // Calls getInstance() without a null check, relying on noNeddLoginCache; any stored row
        // skips the request.
        if (DatabaseHelper.getInstance().constellationDao != null) {
            if(DatabaseHelper.getInstance().constellationDao.getAll().size()>0){
                LogUtils.logDebug(TAG, "已经缓存过星座数据，不在缓存");
            }else{
                RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.CONSTELLATION_DICT_URL);
                HttpUtil.post(params, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        // Parsing and insertAll run on a new thread, as in the other dictionary
                        // steps.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result)) {
                                    ConstellationModel model = GsonHelper.parseModel(result, ConstellationModel.class);
                                    // Only errorCode 0 with a non-empty list is inserted; anything
                                    // else logs or is dropped, and the table stays empty.
                                    if (model != null && model.getErrorCode() == 0) {
                                        ArrayList<ConstellationValueModel> list = (ArrayList<ConstellationValueModel>) model.getValue();
                                        if (list != null && list.size() > 0) {
                                            DatabaseHelper.getInstance().constellationDao.insertAll(list);
                                        }
                                    } else {
                                        LogUtils.logWarn(TAG, "获取星座数据出错");
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors are only logged; the table stays empty, so the next start
                        // requests again.
                        LogUtils.logDebug(TAG, "initCacheData", ex);
                    }
                });
            }


        }
    }

    /**
     * 缓存姓别
     */
    private void cacheGender() {
        // Same pattern as cacheConstellation: it needs the helper guaranteed by the caller's
        // check, and any stored row skips the request.
        if (DatabaseHelper.getInstance().genderDao != null) {
            if(DatabaseHelper.getInstance().genderDao.getAll().size()>0){
                LogUtils.logDebug(TAG, "已经缓存过姓别数据，不在缓存");
            }else{
                RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.SEX_DICT_URL);
                HttpUtil.post(params, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        // The new thread parses and calls insertAll; an empty body or a non-zero
                        // errorCode leaves the table empty, so the next start tries again.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result)) {
                                    GenderModel model = GsonHelper.parseModel(result, GenderModel.class);
                                    if (model != null && model.getErrorCode() == 0) {
                                        ArrayList<GenderValueModel> list = (ArrayList<GenderValueModel>) model.getValue();
                                        if (list != null && list.size() > 0) {
                                            DatabaseHelper.getInstance().genderDao.insertAll(list);
                                        }
                                    } else {
                                        LogUtils.logWarn(TAG, "获取姓别数据出错");
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.logDebug(TAG, "initCacheData", ex);
                    }
                });
            }

        }
    }

    /**
     * 从服务器获取所有的省及其城市
     */
    private void cacheProvinceCity() {
        // The province table is read through tagValueDao.
        ProvinceCityValueDao provinceCityValueDao = DatabaseHelper.getInstance().tagValueDao;

        if (provinceCityValueDao != null) {
            List<ProvinceCityValueModel> models = provinceCityValueDao.findAll();
            // Only the first stored province is checked: it must exist and carry at least one
            // city, otherwise the whole list is fetched again. For example, provinces stored
            // without cities trigger a refetch.
            if (models.size() > 0 && models.get(0).getMyCity() != null && models.get(0).getMyCity().size() > 0) {
                LogUtils.logDebug(TAG, "已经缓存过省的数据，不在缓存");
            }else{
                LogUtils.logError(TAG, "数据库中可能省市数据不全");
                RequestParams params = HttpRequestHelper.createRequestParams(ApiUrls.POSITION_PROVINCE_CITY_DICT_URL);
                HttpUtil.post(params, new LoggingProgressCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result)) {
                                    ProvinceCityModel model = GsonHelper.parseModel(result, ProvinceCityModel.class);
                                    if (model != null && model.getErrorCode() == 0) {
                                        ArrayList<ProvinceCityValueModel> list = (ArrayList<ProvinceCityValueModel>) model.getValue();
                                        if (list != null && list.size() > 0) {
                                            for (ProvinceCityValueModel valueModel : list) {
                                                ArrayList<CityNameModel> cities = valueModel.getCity();
                                                if (cities != null && cities.size() > 0) {
                                                    for (final CityNameModel cityModel : cities) {
                                                        // Each city is linked to its province before
                                                        // insertAll on cityNameDao; then the provinces are
                                                        // batch-inserted through tagValueDao.
                                                        cityModel.setProvinceCityValueModel(valueModel);
                                                    }
                                                    DatabaseHelper.getInstance().cityNameDao.insertAll(cities);
                                                }
                                            }
                                            DatabaseHelper.getInstance().tagValueDao.insertBatch(list);
                                        }
                                    } else {
                                        LogUtils.logWarn(TAG, "获取省市数据出错");
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures are only logged; the check above fails again on the next start,
                        // so the fetch is retried then.
                        LogUtils.logDebug(TAG, "initCacheData", ex);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs; insert threads that have already started are not stopped.
        LogUtils.logWarn(TAG, TAG + "is Destory !!!");
    }
}
