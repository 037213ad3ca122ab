/*
 * Keeps province and city value rows in the local database through an ORMLite Dao that the
 * constructor takes from the shared DatabaseHelper. insertBatch loads a list in one ORMLite batch.
 * findByName matches the name column exactly, and findById and findAll read by key or in full.
 * Errors are caught and printed inside each method, so a failed read returns null instead of
 * throwing.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.ProvinceCityValueModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ProvinceCityValueDao {
    private static final String TAG = ProvinceCityValueDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<ProvinceCityValueModel, Integer> dao;

    public ProvinceCityValueDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(ProvinceCityValueModel.class);
    }

    public void insert(ProvinceCityValueModel model){
        try {
            // create always attempts a new row. Use save when the row may already exist.
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(ProvinceCityValueModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list writes nothing. Otherwise every entry is upserted in list order inside
     * one batch call.
     */
    public void insertBatch(final List<ProvinceCityValueModel> list){
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if(list == null || list.size() <= 0){
                        return null;
                    }
                    long time1 = System.currentTimeMillis();
                    for (ProvinceCityValueModel model : list){
                        dao.createOrUpdate(model);
                    }
                    long time2 = System.currentTimeMillis();
                    long time = time2 - time1;

                    // Logs the number of rows and the milliseconds the loop took. For 3 rows
                    // written between t=1000 and t=1012, it reports 12.
                    LogUtils.logError(TAG, "批量插入" + list.size() + "条数据，耗时：" + time);
                    return null;
                }
            });
        } catch (Exception e) {
            // A failure inside the batch is only printed here, so the caller cannot tell whether
            // the rows were written.
            e.printStackTrace();
        }
    }

    public ProvinceCityValueModel findById(int id){
        ProvinceCityValueModel model = null;
        try {
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Builds "WHERE name = ?" with the given value and keeps the first result. Duplicate names
     * therefore resolve to whichever row the database returns first.
     */
    public ProvinceCityValueModel findByName(String name){
        try {
            QueryBuilder<ProvinceCityValueModel, Integer> qb = dao.queryBuilder();
            Where<ProvinceCityValueModel, Integer> where = qb.where();
            where.eq("name", name);

            List<ProvinceCityValueModel> list = qb.query();
            if(list != null && list.size() > 0){
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every row, or null if the query fails.
     */
    public List<ProvinceCityValueModel> findAll(){
        List<ProvinceCityValueModel> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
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
