/*
 * Reads and writes CityNameModel rows through an ORMLite Dao taken from the shared DatabaseHelper.
 * The constructor calls DatabaseHelper.getInstance() and then getDao, so DatabaseHelper.init must
 * run first. Every method catches the SQL error, prints it and returns, so a failure shows up only
 * as a null result or a write that did not happen.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.CityNameModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 城市名称对应的Dao
 */
public class CityNameDao{
	
	private final static String TAG = CityNameDao.class.getSimpleName();
	
	private DatabaseHelper dbHelper;
	/**
	 * Comes from DatabaseHelper.getDao, which caches one Dao per model class, so every CityNameDao
	 * shares it. It is null if that lookup hit an SQLException.
	 */
	private Dao<CityNameModel, Integer> cityNameDao;
	
	public CityNameDao() {
		dbHelper = DatabaseHelper.getInstance();
		cityNameDao = dbHelper.getDao(CityNameModel.class);
	}

	/**
	 * 添加单条数据
	 * 
	 * @param model
	 */
	public void insert(CityNameModel model) {
		try {
			cityNameDao.create(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加或更新单条数据
	 * 
	 * @param model
	 */
	public void insertOrUpdate(CityNameModel model) {
		try {
			cityNameDao.createOrUpdate(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void insertAll(final List<CityNameModel> list) {
		try {
			// callBatchTasks runs the whole loop as one ORMLite batch. The outer catch takes
			// Exception because call() may throw any Exception.
			cityNameDao.callBatchTasks(new Callable<Void>() {
				// 批量执行插入或更新
				public Void call() throws Exception {
					// A null or empty list writes nothing and logs nothing.
					if (list != null && list.size() > 0) {
						long startTime = System.currentTimeMillis();
						for (CityNameModel model : list) {
							// createOrUpdate is used instead of create, so an element whose id is
							// already stored replaces that row.
							cityNameDao.createOrUpdate(model);
						}
						long endTime = System.currentTimeMillis();
						LogUtils.logError(TAG, "批量插入" + list.size() + "条数据，耗时：" + (endTime - startTime));
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id获取Model
	 * 
	 * @param id
	 */
	public CityNameModel getById(int id) {
		CityNameModel model = null;
		try {
			model = cityNameDao.queryForId((int) id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 根据Name获取Model
	 *
	 * @param name
	 */
	public CityNameModel getByName(String name) {
		try {
			QueryBuilder<CityNameModel, Integer> queryBuilder = cityNameDao
					.queryBuilder();
			// Matches the column "name" exactly. If several rows share a name, only the first row
			// returned is kept; null means no match or an SQL error.
			queryBuilder.where().eq("name", name);
			List<CityNameModel> list = queryBuilder.query();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有城市
	 */
	public List<CityNameModel> getAll() {
		List<CityNameModel> list = null;
		try {
			list = cityNameDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 释放当前的Dao
	 */
	public void release(){
		if(cityNameDao != null){
			// Reads the connection source from DatabaseHelper.getInstance(), so this must run
			// while the helper instance is still set.
			DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), cityNameDao);
			cityNameDao.clearObjectCache();
		}
	}

}
