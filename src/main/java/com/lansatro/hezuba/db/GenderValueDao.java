/*
 * Wraps the ORMLite Dao for GenderValueModel, which it gets from DatabaseHelper's per-class cache;
 * DatabaseHelper.init must already have run. Callers insert one row, upsert one row or upsert a
 * list in one batch, and read rows by id or all at once. Any SQL error is printed and swallowed,
 * so reads return null and writes are skipped.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.GenderValueModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 性别数据对应的Dao
 */
public class GenderValueDao{
	
	private final static String TAG = GenderValueDao.class.getSimpleName();
	
	private DatabaseHelper dbHelper;
	/**
	 * Shared by all GenderValueDao objects through DatabaseHelper's cache. It is null if building
	 * it failed.
	 */
	private Dao<GenderValueModel, Integer> genderDao;
	
	public GenderValueDao() {
		dbHelper = DatabaseHelper.getInstance();
		genderDao = dbHelper.getDao(GenderValueModel.class);
	}

	/**
	 * 添加单条数据
	 * 
	 * @param model
	 */
	public void insert(GenderValueModel model) {
		try {
			genderDao.create(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加或更新单条数据
	 * 
	 * @param model
	 */
	public void insertOrUpdate(GenderValueModel model) {
		try {
			genderDao.createOrUpdate(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void insertAll(final List<GenderValueModel> list) {
		try {
			genderDao.callBatchTasks(new Callable<Void>() {
				// 批量执行插入或更新
				public Void call() throws Exception {
					// Null and empty lists return at once, without writing or logging.
					if (list != null && list.size() > 0) {
						long startTime = System.currentTimeMillis();
						for (GenderValueModel model : list) {
							genderDao.createOrUpdate(model);
						}
						long endTime = System.currentTimeMillis();
						// Logs the row count and the elapsed milliseconds at error level. For
						// example, 12 rows taking 30 ms log the numbers 12 and 30.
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
	public GenderValueModel getById(int id) {
		GenderValueModel model = null;
		try {
			// Null when the id is absent or the query throws.
			model = genderDao.queryForId((int) id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 获取所有数据
	 */
	public List<GenderValueModel> getAll() {
		List<GenderValueModel> list = null;
		try {
			list = genderDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 释放当前的Dao
	 */
	public void release(){
		if(genderDao != null){
			DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), genderDao);
			// Runs after the Dao is unregistered from DaoManager, dropping objects the Dao has
			// cached.
			genderDao.clearObjectCache();
		}
	}
	
}
