/*
 * Persists and reads ConstellationValueModel rows using the Dao that DatabaseHelper builds and
 * caches for that model. Construction needs an initialized DatabaseHelper, because the helper
 * instance is read right away. Single and batched writes use create or createOrUpdate, and reads
 * are by id or the full table. SQL errors are printed and swallowed, and release unregisters the
 * Dao when the helper shuts down.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.ConstellationValueModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 星座数据对应的Dao
 */
public class ConstellationValueDao{
	
	private final static String TAG = ConstellationValueDao.class.getSimpleName();
	
	private DatabaseHelper dbHelper;
	/**
	 * Null if DatabaseHelper.getDao failed. Otherwise it is the same Dao object every
	 * ConstellationValueDao receives.
	 */
	private Dao<ConstellationValueModel, Integer> constellationDao;
	
	public ConstellationValueDao() {
		dbHelper = DatabaseHelper.getInstance();
		constellationDao = dbHelper.getDao(ConstellationValueModel.class);
	}

	/**
	 * 添加单条数据
	 * 
	 * @param model
	 */
	public void insert(ConstellationValueModel model) {
		try {
			constellationDao.create(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加或更新单条数据
	 * 
	 * @param model
	 */
	public void insertOrUpdate(ConstellationValueModel model) {
		try {
			constellationDao.createOrUpdate(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void insertAll(final List<ConstellationValueModel> list) {
		try {
			// The callable runs inside ORMLite's batch call; any exception from it lands in the
			// catch below and the rest of the list is not written.
			constellationDao.callBatchTasks(new Callable<Void>() {
				// 批量执行插入或更新
				public Void call() throws Exception {
					if (list != null && list.size() > 0) {
						long startTime = System.currentTimeMillis();
						for (ConstellationValueModel model : list) {
							// An element with an id already in the table is updated rather than
							// inserted again.
							constellationDao.createOrUpdate(model);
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
	public ConstellationValueModel getById(int id) {
		ConstellationValueModel model = null;
		try {
			// A missing id and a failed query both come back as null.
			model = constellationDao.queryForId((int) id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 获取所有数据
	 */
	public List<ConstellationValueModel> getAll() {
		List<ConstellationValueModel> list = null;
		try {
			// Gives every row in the table. The result is null only when the query throws.
			list = constellationDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 释放当前的Dao
	 */
	public void release(){
		if(constellationDao != null){
			// Takes the Dao out of DaoManager's cache for the helper's connection source, then
			// drops any objects the Dao has cached.
			DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), constellationDao);
			constellationDao.clearObjectCache();
		}
	}
	
}
