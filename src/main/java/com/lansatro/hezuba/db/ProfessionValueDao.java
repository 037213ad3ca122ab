/*
 * Stores and reads profession value rows through an ORMLite Dao that the constructor takes from
 * the shared DatabaseHelper. Each method catches and prints SQLException instead of throwing it.
 * Writes go one at a time through insert and save, or a list at a time through insertBatch. Reads
 * go by id or over the whole table, and release detaches the dao when the caller is done.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.ProfessionValueModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ProfessionValueDao {
    private static final String TAG = ProfessionValueDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<ProfessionValueModel, Integer> dao;

    public ProfessionValueDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(ProfessionValueModel.class);
    }

    public void insert(ProfessionValueModel model){
        try {
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(ProfessionValueModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry goes through createOrUpdate inside callBatchTasks, so an entry whose id already
     * has a row updates that row instead of adding a second one.
     */
    public void insertBatch(final List<ProfessionValueModel> list){
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if(list == null || list.size() <= 0){
                        return null;
                    }
                    long time1 = System.currentTimeMillis();
                    for (ProfessionValueModel model : list){
                        dao.createOrUpdate(model);
                    }
                    long time2 = System.currentTimeMillis();
                    long time = time2 - time1;

                    LogUtils.logError(TAG, "批量插入" + list.size() + "条数据，耗时：" + time);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in two cases: no row has this id, or the query threw.
     */
    public ProfessionValueModel findById(int id){
        ProfessionValueModel model = null;
        try {
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * An empty table gives an empty list, but an SQLException gives null, so callers should check
     * for both.
     */
    public List<ProfessionValueModel> findAll(){
        List<ProfessionValueModel> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unregisters the dao from DaoManager for the helper's connection source and clears its object
     * cache.
     */
    public void release(){
        if(dao != null){
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
