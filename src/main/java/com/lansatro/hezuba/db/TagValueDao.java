/*
 * Stores tag value rows locally and refreshes them from the server's tag dictionary.
 * syncFromServer makes an HTTP GET. On success it parses the JSON into an AppTagModel and saves
 * each tag it carries on a new background thread, upserting one row at a time through save. The
 * other methods are plain ORMLite calls on the dao that the constructor takes from the shared
 * DatabaseHelper, and each catches and prints SQLException.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.model.AppTagModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagValueDao {
    private static final String TAG = TagValueDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<TagValueModel, Integer> dao;

    public TagValueDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(TagValueModel.class);
    }

    public void insert(TagValueModel model){
        try {
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(TagValueModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public TagValueModel findById(int id){
        TagValueModel model = null;
        try {
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }
    public List<TagValueModel> findAll(){
        List<TagValueModel> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns as soon as the request is sent. Rows change only later, after a successful response,
     * so a caller that reads right after this call may still see the old tags.
     */
    public void syncFromServer(){
        // Gives the callback and the worker thread a reference to this object so they can call
        // save.
        final TagValueDao dao = this;
        dao.findAll();
        HttpUtil.get(HttpRequestHelper.createRequestParams(ApiUrls.TAG_DICT_URL), new LoggingProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 标签字典加载成功
                LogUtils.logVerbose(TAG, "result:" + result);
                // If parsing fails and returns null, or the model carries no tags, nothing is
                // written.
                AppTagModel appTagModel = GsonHelper.parseModel(result, AppTagModel.class);
                LogUtils.logVerbose(TAG, "model:" + appTagModel);
                if(appTagModel != null){
                    final ArrayList<TagValueModel> list = appTagModel.getValue();
                    if(list != null && list.size() > 0){
                        // Each tag is saved with its own createOrUpdate call on a separate thread,
                        // so tags already stored under the same id are updated in place, and the
                        // loop does not block the HTTP callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (TagValueModel model : list){
                                    dao.save(model);
                                }
                            }
                        }).start();
                    }
                }
            }

            // A failed request only logs the error, so the existing local rows stay as they are.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 标签字典加载失败
                LogUtils.logVerbose(TAG, "onError:" + ex);
            }
        });
    }

    /**
     * Detaches the dao from DaoManager's cache and clears its object cache.
     */
    public void release(){
        if(dao != null){
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
