/*
 * Owns the app's single ORMLite SQLite helper for one user's database file, together with the
 * table DAOs built on it. init names the file from the user id, gets the helper through
 * OpenHelperManager and then builds every DAO. Each DAO constructor reads getInstance() and calls
 * getDao, so the static instance must be assigned before initDaos runs. Tables are created in
 * onCreate and, on a version bump, dropped and rebuilt in onUpgrade. closeDB releases each DAO,
 * hands the helper back to OpenHelperManager and clears the instance, after which init can open
 * another user's file.
 */
package com.lansatro.hezuba.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lansatro.hezuba.model.CityNameModel;
import com.lansatro.hezuba.model.CommonModel;
import com.lansatro.hezuba.model.ConstellationValueModel;
import com.lansatro.hezuba.model.GenderValueModel;
import com.lansatro.hezuba.model.HouseConfigValueModel;
import com.lansatro.hezuba.model.MessageModel;
import com.lansatro.hezuba.model.ProfessionValueModel;
import com.lansatro.hezuba.model.ProvinceCityValueModel;
import com.lansatro.hezuba.model.RecentMessageModel;
import com.lansatro.hezuba.model.TagValueModel;
import com.lansatro.hezuba.model.UniversityNameModel;
import com.lansatro.hezuba.model.UniversityProvinceValueModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.utils.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Joined after the user id with an underscore. For example, user id default_user gives the
     * file default_user_ald.db.
     */
    private static final String DB_NAME_SUFFIX = "ald.db";
    public static final String DEFAULT_USER = "default_user";
    /**
     * Raising this makes onUpgrade drop and recreate every table, discarding stored rows.
     */
    private static final int DB_VERSION = 9;

    /**
     * Set only by init and cleared only by closeDB. Every DAO reaches the database through it.
     */
    private static DatabaseHelper instance;

    private static Context appContext;
    /**
     * Read by the constructor, so init must set it before OpenHelperManager.getHelper creates the
     * helper.
     */
    private static String dbName;

    public RecentMessageDao recentMessageDao;
    public MessageDao messageDao;
    public TagValueDao userInfoDao;
    public UserInfoDao rawSqlDao;
    public CommonDao commonDao;
    public GenderValueDao genderDao;
    public ConstellationValueDao constellationDao;
    public ProvinceCityValueDao tagValueDao;
    public UniversityProvinceValueDao provinceCityDao;
    public UniversityNameDao universityProvinceDao;
    public HouseConfigValueDao houseConfigValueDao;
    public CityNameDao cityNameDao;
    public ProfessionValueDao professionDao;

    /**
     * Keyed by the model's simple class name, so each model class gets one Dao, shared by every
     * wrapper that asks for it.
     */
    private Map<String, Dao> daoCache;
    private ConnectionSource connectionSource = null;

    public DatabaseHelper(Context appContext) {
        // dbName comes from the static field, not a parameter. With init's user id 42 it is
        // 42_ald.db.
        super(appContext, dbName, null, DB_VERSION);
        daoCache = new HashMap<String, Dao>();
        LogUtils.logVerbose(TAG, "执行DatabaseHelper构造函数");
    }

    public static void init(Context context, String userId) {
        LogUtils.logVerbose(TAG, "执行init");
        DatabaseHelper.appContext = context;
        // Only the first init after start or after closeDB opens a file. A later call with another
        // user id keeps the current database.
        if (instance == null) {
            dbName = String.format("%s_%s", userId, DB_NAME_SUFFIX);
            LogUtils.logVerbose(TAG, "database name:" + dbName);
            // Assigned before initDaos because each DAO constructor calls getInstance().
            instance = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
            instance.initDaos();
        }
        // Runs on every init, even when the helper already existed.
        MessageRepository.reset();
    }

    public static void init(Context context) {
        // Uses the shared default_user database file.
        init(context, DEFAULT_USER);
    }

    /**
     * 获取instance
     *
     * @return DatabaseHelper
     */
    public static DatabaseHelper getInstance() {
        // Null before init and after closeDB. DAO constructors and release methods dereference it.
        return instance;
    }

    @Override
    public ConnectionSource getConnectionSource() {
        // Caches the superclass's source on the first call, so every later caller gets that same
        // object.
        if(connectionSource == null){
            connectionSource = super.getConnectionSource();
        }
        return connectionSource;
    }

    public void initDaos() {
        // Creates only the DAOs that are still null, so a second call keeps the existing ones. The
        // helper instance must already be set.
        if (recentMessageDao == null) {
            recentMessageDao = new RecentMessageDao();
        }
        if (messageDao == null) {
            messageDao = new MessageDao();
        }
        if (userInfoDao == null) {
            userInfoDao = new TagValueDao();
        }
        if (rawSqlDao == null) {
            rawSqlDao = new UserInfoDao();
        }
        if (commonDao == null) {
            commonDao = new CommonDao();
        }
        if(genderDao == null){
            genderDao = new GenderValueDao();
        }
        if(constellationDao == null){
            constellationDao = new ConstellationValueDao();
        }
        if(tagValueDao == null){
            tagValueDao = new ProvinceCityValueDao();
        }
        if(provinceCityDao == null){
            provinceCityDao = new UniversityProvinceValueDao();
        }
        if(universityProvinceDao == null){
            universityProvinceDao = new UniversityNameDao();
        }
        if(houseConfigValueDao == null){
            houseConfigValueDao = new HouseConfigValueDao();
        }
        if(cityNameDao == null){
            cityNameDao = new CityNameDao();
        }
        if(professionDao == null){
            professionDao = new ProfessionValueDao();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Creates the thirteen tables if they are absent. If one throws, the rest are skipped, the
        // error is printed and the helper carries on.
        try {
            long startTime = System.currentTimeMillis();
            LogUtils.logVerbose(TAG, "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, RecentMessageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TagValueModel.class);
            TableUtils.createTableIfNotExists(connectionSource, UserInfoModel.class);
            TableUtils.createTableIfNotExists(connectionSource, CommonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, GenderValueModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ConstellationValueModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ProvinceCityValueModel.class);
            TableUtils.createTableIfNotExists(connectionSource, UniversityProvinceValueModel.class);
            TableUtils.createTableIfNotExists(connectionSource, UniversityNameModel.class);
            TableUtils.createTableIfNotExists(connectionSource, HouseConfigValueModel.class);
            TableUtils.createTableIfNotExists(connectionSource, CityNameModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ProfessionValueModel.class);
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds for all table creation, logged at error level.
            LogUtils.logError(TAG, "建表完毕，耗时：" + (endTime - startTime) + "毫秒");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource ts, int oldVersion, int newVersion) {
        // Runs when the stored version is older than DB_VERSION. Instead of migrating, it drops
        // each table, ignoring errors such as a missing table, and rebuilds the schema through
        // onCreate, so all local rows are lost.
        try {
            LogUtils.logWarn(TAG, "onUpgrade,oldver:" + oldVersion + ",newVersion:" + newVersion);
            TableUtils.dropTable(ts, RecentMessageModel.class, true);
            TableUtils.dropTable(ts, MessageModel.class, true);
            TableUtils.dropTable(ts, TagValueModel.class, true);
            TableUtils.dropTable(ts, UserInfoModel.class, true);
            TableUtils.dropTable(ts, CommonModel.class, true);
            TableUtils.dropTable(ts, GenderValueModel.class, true);
            TableUtils.dropTable(ts, ConstellationValueModel.class, true);
            TableUtils.dropTable(ts, ProvinceCityValueModel.class, true);
            TableUtils.dropTable(ts, UniversityProvinceValueModel.class, true);
            TableUtils.dropTable(ts, UniversityNameModel.class, true);
            TableUtils.dropTable(ts, HouseConfigValueModel.class, true);
            TableUtils.dropTable(ts, CityNameModel.class, true);
            TableUtils.dropTable(ts, ProfessionValueModel.class, true);
            // A model added to onCreate must also be dropped above; otherwise its old table
            // survives with its old columns.
            onCreate(database, ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addConstellationColumns() throws SQLException {
        if(rawSqlDao == null){
            rawSqlDao = new UserInfoDao();
        }
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN constellationName VARCHAR;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN professionId VARCHAR;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN professionName VARCHAR;");
    }

    private void addBindColumns() throws SQLException {
        if(rawSqlDao == null){
            rawSqlDao = new UserInfoDao();
        }
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN bindWeibo BOOLEAN;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN bindQQ BOOLEAN;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN bindWechat BOOLEAN;");
    }

    private void addProfileColumns() throws SQLException {
        if(rawSqlDao == null){
            rawSqlDao = new UserInfoDao();
        }
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN constellationId VARCHAR;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN constellation VARCHAR;");

        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN positionProvinceId VARCHAR;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN positionProvinceName VARCHAR;");

        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN collegeId VARCHAR;");
        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN collegeName VARCHAR;");

        rawSqlDao.executeRawSql(
                "ALTER TABLE `tb_userinfo` ADD COLUMN company VARCHAR;");
    }

    @Override
    public synchronized Dao getDao(Class clazz) {
        Dao dao = null;
        try {
            String className = clazz.getSimpleName();

            if (daoCache.containsKey(className)) {
                dao = daoCache.get(className);
            }
            if (dao == null) {
                dao = super.getDao(clazz);
                daoCache.put(className, dao);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    @Override
    public void close() {
        // Closes the superclass's connection. The DAO cache is not cleared here.
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }

    /**
     * Order matters: release runs while instance is still set, because each DAO's release calls
     * getInstance(). If release throws, the error is logged at debug level and instance stays set,
     * so init will not open a new helper.
     */
    public static void closeDB() {
        try {
            if (instance != null) {
                instance.release();
                instance = null;
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "closeDB", e);
        }
    }

    public void release() {
        // Clears the file name. init computes a new one before the next helper is made.
        dbName = "";
        // Every DAO field must be set, as it is after initDaos. Each one unregisters its Dao
        // through getInstance().
        recentMessageDao.release();
        messageDao.release();
        userInfoDao.release();
        rawSqlDao.release();
        commonDao.release();
        genderDao.release();
        constellationDao.release();
        tagValueDao.release();
        provinceCityDao.release();
        universityProvinceDao.release();
        houseConfigValueDao.release();
        cityNameDao.release();
        professionDao.release();

        // Hands the helper back to OpenHelperManager only after all DAOs are unregistered.
        OpenHelperManager.releaseHelper();
        recentMessageDao = null;
        messageDao = null;
        userInfoDao = null;
        rawSqlDao = null;
        commonDao = null;
        genderDao = null;
        constellationDao = null;
        tagValueDao = null;
        provinceCityDao = null;
        universityProvinceDao = null;
        houseConfigValueDao = null;
        cityNameDao = null;
        professionDao = null;
    }

}
