/*
 * Stores and queries university province value rows through an ORMLite Dao that the constructor
 * takes from the shared DatabaseHelper. Rows can be added one at a time with insert, upserted with
 * save, or upserted as a list inside one ORMLite batch with insertBatch. Rows are read back by id,
 * by exact name or all together. Every method prints SQLException rather than throwing it, and
 * release detaches the dao once the caller is finished.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.UniversityProvinceValueModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UniversityProvinceValueDao {
    private static final String TAG = UniversityProvinceValueDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<UniversityProvinceValueModel, Integer> dao;

    public UniversityProvinceValueDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(UniversityProvinceValueModel.class);
    }

    public void insert(UniversityProvinceValueModel model){
        try {
            // create adds a new row. Use save when the model may already be stored.
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(UniversityProvinceValueModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insertBatch(final List<UniversityProvinceValueModel> list){
        try {
            // All upserts for the list run inside this single callBatchTasks call instead of as
            // separate calls from outside.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Null and empty lists are treated alike: nothing is written and nothing is
                    // logged.
                    if(list == null || list.size() <= 0){
                        return null;
                    }
                    long time1 = System.currentTimeMillis();
                    for (UniversityProvinceValueModel model : list){
                        dao.createOrUpdate(model);
                    }
                    long time2 = System.currentTimeMillis();
                    long time = time2 - time1;

                    // Logs the list size and the elapsed milliseconds. For 50 rows with time1=2000
                    // and time2=2040, it logs 40.
                    LogUtils.logError(TAG, "批量插入" + list.size() + "条数据，耗时：" + time);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UniversityProvinceValueModel findById(int id){
        UniversityProvinceValueModel model = null;
        try {
            // Returns null when no row has the id or when the query fails.
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Builds a WHERE clause on the name column and returns the first matching row. Duplicates
     * beyond the first are ignored, and no match gives null.
     */
    public UniversityProvinceValueModel findByName(String name){
        try {
            QueryBuilder<UniversityProvinceValueModel, Integer> qb = dao.queryBuilder();
            Where<UniversityProvinceValueModel, Integer> where = qb.where();
            where.eq("name", name);

            List<UniversityProvinceValueModel> list = qb.query();
            if(list != null && list.size() > 0){
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty list for an empty table and null when the query throws.
     */
    public List<UniversityProvinceValueModel> findAll(){
        List<UniversityProvinceValueModel> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes the dao from DaoManager's cache for the helper's connection source, then clears its
     * object cache.
     */
    public void release(){
        if(dao != null){
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
