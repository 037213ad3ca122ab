/*
 * Stores and reads house configuration value rows through an ORMLite Dao that the constructor
 * takes once from the shared DatabaseHelper. Every method uses that one dao field and catches
 * SQLException itself, printing it, so callers never see the exception and failed reads come back
 * as null. insertBatch writes a whole list in one batch call, and the find methods read by id, by
 * name or in full. Call release when this object is no longer needed.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class HouseConfigValueDao {
    private static final String TAG = HouseConfigValueDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    /**
     * Keyed by an Integer id, which is why findById takes an int.
     */
    private Dao<HouseConfigValueModel, Integer> dao;

    public HouseConfigValueDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(HouseConfigValueModel.class);
    }

    public void insert(HouseConfigValueModel model){
        try {
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts when the model's id has no row yet and updates that row otherwise, so
     * saving the same model twice still leaves one row.
     */
    public void save(HouseConfigValueModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insertBatch(final List<HouseConfigValueModel> list){
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // A null or empty list ends the batch at once: nothing is written and nothing
                    // is logged.
                    if(list == null || list.size() <= 0){
                        return null;
                    }
                    long time1 = System.currentTimeMillis();
                    for (HouseConfigValueModel model : list){
                        dao.createOrUpdate(model);
                    }
                    long time2 = System.currentTimeMillis();
                    long time = time2 - time1;

                    // Reports the row count and the elapsed milliseconds, for example 200 rows
                    // written in 35 ms.
                    LogUtils.logError(TAG, "批量插入" + list.size() + "条数据，耗时：" + time);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HouseConfigValueModel findById(int id){
        HouseConfigValueModel model = null;
        try {
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    public HouseConfigValueModel findByName(String name){
        try {
            QueryBuilder<HouseConfigValueModel, Integer> qb = dao.queryBuilder();
            Where<HouseConfigValueModel, Integer> where = qb.where();
            where.eq("name", name);

            // When several rows share the name, only the first row the query returns is used; no
            // match gives null.
            List<HouseConfigValueModel> list = qb.query();
            if(list != null && list.size() > 0){
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<HouseConfigValueModel> findAll(){
        List<HouseConfigValueModel> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes this dao from DaoManager's cache for the helper's connection source, then empties
     * the dao's object cache.
     */
    public void release(){
        if(dao != null){
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
