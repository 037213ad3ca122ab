/*
 * Wraps an ORMLite DAO for user-info rows: inserts, upserts and reads print SQLException and then
 * return null or do nothing, while executeRawSql lets errors through. release unregisters the DAO
 * from ORMLite's DaoManager cache for the helper's connection source and drops its object cache;
 * the field still holds the released DAO afterwards.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.UserInfoModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;

/**
 * UserInfo操作类
 */
public class UserInfoDao {
    private static final String TAG = UserInfoDao.class.getSimpleName();

    private DatabaseHelper helper;
    private Dao<UserInfoModel, Integer> userInfoDao;

    public UserInfoDao() {
        helper = DatabaseHelper.getInstance();
        // As with the city wrapper, DatabaseHelper.getInstance must return a non-null helper here,
        // or construction throws a NullPointerException.
        userInfoDao = helper.getDao(UserInfoModel.class);
    }

    /**
     * 插入一条UserInfo到数据库
     *
     * @param userModel
     */
    public void insert(UserInfoModel userModel) {
        try {
            userInfoDao.create(userModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新或添加
     * @param userModel
     */
    public void insertOrUpdate(UserInfoModel userModel) {
        try {
            // Inserts when the id is not yet in the table and updates the existing row otherwise.
            userInfoDao.createOrUpdate(userModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id查询User
     * @return
     */
    public UserInfoModel queryById(int id) {
        UserInfoModel userModel = null;

        try {
            // Stays null both for a missing id and for a failed query.
            userModel = userInfoDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userModel;
    }

    /**
     * 查询所有用户
     *
     * @return
     */
    public List<UserInfoModel> queryAll() {
        List<UserInfoModel> lists = null;
        try {
            lists = userInfoDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * The statement runs as given, with no bound arguments; SQL errors propagate to the caller.
     */
    public int executeRawSql(String sql) throws SQLException {
        return userInfoDao.executeRawNoArgs(sql);
    }

    public void release() {
        if (userInfoDao != null) {
            // After this, a DaoManager lookup for UserInfoModel on the same connection source
            // builds a new DAO instead of returning this one.
            DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), userInfoDao);
            userInfoDao.clearObjectCache();
        }
    }
}
