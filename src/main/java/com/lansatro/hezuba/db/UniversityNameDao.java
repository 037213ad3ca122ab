/*
 * Keeps university name rows in the local database through an ORMLite Dao that the constructor
 * takes from the shared DatabaseHelper. insertBatch upserts a whole list in one batch, and
 * findByName, findById and findAll read the rows back. Each method handles its own SQLException by
 * printing it, so reads that fail return null and writes that fail go unreported to the caller.
 * release frees the dao at the end of use.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.UniversityNameModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UniversityNameDao {
    private static final String TAG = UniversityNameDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<UniversityNameModel, Integer> dao;

    public UniversityNameDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(UniversityNameModel.class);
    }

    public void insert(UniversityNameModel model){
        try {
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the model if its id has no row, and otherwise overwrites that row.
     */
    public void save(UniversityNameModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the list as final so the anonymous Callable can read it inside the batch.
     */
    public void insertBatch(final List<UniversityNameModel> list){
        try {
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // A null or empty list returns before timing starts, so nothing is logged.
                    if(list == null || list.size() <= 0){
                        return null;
                    }
                    long time1 = System.currentTimeMillis();
                    for (UniversityNameModel model : list){
                        dao.createOrUpdate(model);
                    }
                    long time2 = System.currentTimeMillis();
                    long time = time2 - time1;

                    // Reports the row count and the elapsed milliseconds of the upsert loop.
                    LogUtils.logError(TAG, "批量插入" + list.size() + "条数据，耗时：" + time);
                    return null;
                }
            });
        } catch (Exception e) {
            // Exceptions from the loop surface through callBatchTasks and are only printed here.
            e.printStackTrace();
        }
    }

    public UniversityNameModel findById(int id){
        UniversityNameModel model = null;
        try {
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Exact match on the name column. The first row returned wins, and a missing name or a failed
     * query gives null.
     */
    public UniversityNameModel findByName(String name){
        try {
            QueryBuilder<UniversityNameModel, Integer> qb = dao.queryBuilder();
            Where<UniversityNameModel, Integer> where = qb.where();
            where.eq("name", name);

            List<UniversityNameModel> list = qb.query();
            if(list != null && list.size() > 0){
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every stored row, or null on SQLException.
     */
    public List<UniversityNameModel> findAll(){
        List<UniversityNameModel> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unregisters the dao for the helper's connection source and clears its object cache.
     */
    public void release(){
        if(dao != null){
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
