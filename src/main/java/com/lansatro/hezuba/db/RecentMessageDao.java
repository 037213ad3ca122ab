/*
 * Persists recent message rows through an ORMLite Dao that the constructor takes from the shared
 * DatabaseHelper. save upserts a row, findById and findByUserId read single rows, and findAll
 * returns the table. Only executeRawSql passes SQLException on to its caller. Every other method
 * prints the exception and returns null or nothing.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.RecentMessageModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RecentMessageDao {
    private static final String TAG = RecentMessageDao.class.getSimpleName();

    private DatabaseHelper dbHelper;
    private Dao<RecentMessageModel, Integer> dao;

    public RecentMessageDao() {
        dbHelper = DatabaseHelper.getInstance();
        dao = dbHelper.getDao(RecentMessageModel.class);
    }

    /**
     * Private, so outside code adds rows only through save.
     */
    private void insert(RecentMessageModel model){
        try {
            dao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(RecentMessageModel model){
        try {
            dao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public RecentMessageModel findById(int id){
        RecentMessageModel model = null;
        try {
            model = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Matches the userId column exactly. If more than one row has that user id, the first one
     * returned is used, and no match yields null.
     */
    public RecentMessageModel findByUserId(String userId){
        RecentMessageModel recentMessageModel = null;
        try {
            QueryBuilder<RecentMessageModel, Integer> qb = dao.queryBuilder();
            Where<RecentMessageModel, Integer> where = qb.where();
            where.eq("userId", userId);
            List<RecentMessageModel> list = qb.query();
            if(list != null && list.size() > 0){
                recentMessageModel = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recentMessageModel;
    }

    public List<RecentMessageModel> findAll(){
        List<RecentMessageModel> list = null;
        try {
            list = dao.queryForAll();
        }catch (SQLException e) {
			e.printStackTrace();
		}
        return list;
    }

    /**
     * Runs the given SQL with no bound arguments and returns ORMLite's result count. Unlike the
     * other methods, it lets SQLException reach the caller.
     */
    public int executeRawSql(String sql) throws SQLException {
        return dao.executeRawNoArgs(sql);
    }

    /**
     * Unregisters the dao from DaoManager for the helper's connection source, then clears its
     * object cache.
     */
    public void release(){
        if(dao != null){
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), dao);
            dao.clearObjectCache();
        }
    }
}
