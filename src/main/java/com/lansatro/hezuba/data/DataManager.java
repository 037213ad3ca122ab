package com.lansatro.hezuba.data;

import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.db.HouseConfigValueDao;
import com.lansatro.hezuba.db.TagValueDao;
import com.lansatro.hezuba.db.UserInfoDao;

/**
 * The DAOs of the open database (DatabaseHelper) under the names the old detail screen uses.
 * There is no instance while no database is open.
 */
public class DataManager {

    private static DataManager instance;

    private final DatabaseHelper helper;
    public HouseConfigValueDao houseConfigDao;
    public TagValueDao tagValueDao;
    public UserInfoDao userInfoDao;

    private DataManager(DatabaseHelper helper) {
        this.helper = helper;
        houseConfigDao = helper.houseConfigValueDao;
        tagValueDao = helper.userInfoDao;
        userInfoDao = helper.rawSqlDao;
    }

    public static DataManager getInstance() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        if (helper == null) {
            return null;
        }
        if (instance == null || instance.helper != helper) {
            instance = new DataManager(helper);
        }
        return instance;
    }
}
