/*
 * Stores and loads CommonModel rows through the ORMLite Dao that the shared DatabaseHelper hands
 * out, so DatabaseHelper.init must run before this class is constructed. Writes go through create,
 * createOrUpdate or a batched createOrUpdate loop, and reads return one row by id or the whole
 * table. Errors are printed and swallowed, leaving a null result or no change.
 */
package com.lansatro.hezuba.db;

import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 通用Dao
 */
public class CommonDao{
	
	private final static String TAG = CommonDao.class.getSimpleName();
	
	private DatabaseHelper dbHelper;
	/**
	 * Shared with every other CommonDao through DatabaseHelper's cache. It is null if that lookup
	 * failed.
	 */
	private Dao<CommonModel, Integer> commonDao;
	
	public CommonDao() {
		dbHelper = DatabaseHelper.getInstance();
		commonDao = dbHelper.getDao(CommonModel.class);
	}

	/**
	 * 添加单条数据
	 * 
	 * @param model
	 */
	public void insert(CommonModel model) {
		try {
			commonDao.create(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加或更新单条数据
	 * 
	 * @param model
	 */
	public void insertOrUpdate(CommonModel model) {
		try {
			commonDao.createOrUpdate(model);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param list
	 */
	public void insertAll(final List<CommonModel> list) {
		try {
			commonDao.callBatchTasks(new Callable<Void>() {
				// 批量执行插入或更新
				public Void call() throws Exception {
					// Skips both the writes and the timing log when the list is null or empty.
					if (list != null && list.size() > 0) {
						long startTime = System.currentTimeMillis();
						for (CommonModel model : list) {
							commonDao.createOrUpdate(model);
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
	public CommonModel getById(int id) {
		CommonModel model = null;
		try {
			// Returns null both when no row has this id and when the query throws.
			model = commonDao.queryForId((int) id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 获取所有数据
	 */
	public List<CommonModel> getAll() {
		List<CommonModel> list = null;
		try {
			// Null here means the query failed; an empty table gives an empty list.
			list = commonDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 释放当前的Dao
	 */
	public void release(){
		if(commonDao != null){
			// Must run before DatabaseHelper.closeDB nulls the instance, since it reads the
			// connection source from it.
			DaoManager.unregisterDao(DatabaseHelper.getInstance().getConnectionSource(), commonDao);
			commonDao.clearObjectCache();
		}
	}
	
}
