/*
 * Wraps an ORMLite DAO for city rows and turns its checked SQLException into a printed stack
 * trace, so callers get null results or silent no-ops on failure instead of an exception.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.CityModel;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * City操作类
 */
public class CityDao {
    private static final String TAG = CityDao.class.getSimpleName();

    private DatabaseHelper helper;
    private Dao<CityModel, Integer> cityDao;

    public CityDao() {
        helper = DatabaseHelper.getInstance();
        // DatabaseHelper.getInstance must already return a helper here, or construction fails with
        // a NullPointerException.
        cityDao = helper.getDao(CityModel.class);
    }

    /**
     * 插入一条City到数据库
     *
     * @param model
     */
    public void insert(CityModel model) {
        try {
            cityDao.create(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新或添加
     *
     * @param model
     */
    public void insertOrUpdate(CityModel model) {
        try {
            // ORMLite inserts when the model's id is absent from the table and updates the
            // existing row otherwise.
            cityDao.createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id查询City
     *
     * @return
     */
    public CityModel queryById(int id) {
        CityModel model = null;

        try {
            // Stays null both when no row has this id and when the query fails.
            model = cityDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 查询所有城市
     *
     * @return
     */
    public List<CityModel> queryAll() {
        List<CityModel> lists = null;
        try {
            lists = cityDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null here means the query failed, not that the table is empty.
        return lists;
    }
}
