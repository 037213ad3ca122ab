/*
 * Application subclass that configures logging, video recording, xUtils, storage, the image
 * loader, social sharing and push in onCreate, then serves as a process-wide singleton through
 * getInstance. Besides startup it keeps two shared lists: activities that finishTempActivities can
 * close in one sweep, and audio players that stopAllPlayers stops and clearImageCache empties.
 * Login-dependent work checks UserPrefs before acting. updateUserInfo posts a request and stores
 * the returned profile in prefs, FilterCache and the database opened by initDatabaseHelper. logout
 * stops push, logs out of the messaging SDK, clears cached user data and broadcasts a refresh
 * intent.
 */
package com.lansatro.hezuba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lansatro.hezuba.qupai.AppGlobal;
import com.lansatro.hezuba.config.ApiUrls;
import com.lansatro.hezuba.config.AppConstants;
import com.lansatro.hezuba.config.ErrorMessages;
import com.lansatro.hezuba.db.DatabaseHelper;
import com.lansatro.hezuba.db.UserInfoDao;
import com.lansatro.hezuba.im.SDKCoreHelper;
import com.lansatro.hezuba.model.UserInfoJsonModel;
import com.lansatro.hezuba.model.UserInfoModel;
import com.lansatro.hezuba.net.HttpUtil;
import com.lansatro.hezuba.net.callback.LoggingProgressCallback;
import com.lansatro.hezuba.service.CacheService;
import com.lansatro.hezuba.ui.activity.MainActivity;
import com.lansatro.hezuba.utils.AudioPlayer;
import com.lansatro.hezuba.utils.FilterCache;
import com.lansatro.hezuba.utils.GsonHelper;
import com.lansatro.hezuba.utils.HttpRequestHelper;
import com.lansatro.hezuba.utils.ImageUtil;
import com.lansatro.hezuba.utils.LogUtils;
import com.lansatro.hezuba.utils.StorageUtils2;
import com.lansatro.hezuba.utils.UserPrefs;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Settings;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xutils.x;

public class HezubaApplication extends MultiDexApplication {
    private static final String TAG = HezubaApplication.class.getSimpleName();
    /**
     * Handler() binds to the looper of the constructing thread, which for an Application is the
     * main thread, so runnables posted from setJpushAlias and startCacheServiceDelayed run there.
     */
    private Handler handler = new Handler();

    /**
     * Assigned in onCreate and null until then, so getInstance cannot be relied on before the
     * application has been created.
     */
    private static HezubaApplication instance;

    /**
     * Holds this application itself; getContext reads it through the singleton, which is the same
     * object as this.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, before any library below is initialized, so JSSE connections opened later in
        // this process are created with the SNI extension turned off.
        System.setProperty("jsse.enableSNIExtension", "false");

        // The static instance and AppGlobal.context are assigned before any initializer runs, so
        // code reached from those initializers can already get at the application.
        context = this;
        instance = this;
        AppGlobal.context = this;
        // 初始化Xutils框架
        x.Ext.init(this);
        x.Ext.setDebug(false);

        initLogger();
        initQupai();
        // 初始化存储工具类
        StorageUtils2.init();

        // initImageLoader is static and takes the context as a parameter, so it can also be called
        // without an application instance.
        initImageLoader(getApplicationContext());
        // 初始化友盟
        initUmengConfig();
        // 初始化极光推送
        initJPush();

    }

    /**
     * Builds a recording session for the Qupai SDK from three parts, a UI profile, export settings
     * and project options, and hands them to initRecord together.
     */
    private void initQupai() {
        final QupaiService qupaiService = QupaiManager.getQupaiService(this);
        // Gallery import stays enabled, while the editor, guide and skin-beautifier screens are
        // switched off.
        UISettings ui = new UISettings() {

            @Override
            public boolean hasImporter() {
                return true;
            }

            @Override
            public boolean hasEditor() {
                return false;
            }

            @Override
            public boolean hasGuide() {
                return false;
            }

            @Override
            public boolean hasSkinBeautifer() {
                return false;
            }


        };
        //导出视频文件参数,可以调用configureMuxer配置mux选项.
        MovieExportOptions movie = new MovieExportOptions.Builder().setVideoBitrate(2000* 1000)
                .configureMuxer("movflags",
                "+faststart").build();
        // Square 480x480 video at 30 frames per second, with the clip duration bounded to the
        // range 10.0 to 60.0.
        ProjectOptions opt = new ProjectOptions.Builder()
                .setVideoSize(480, 480)
                .setVideoFrameRate(30)
                .setDurationRange(10.0F, 60.0F)
                .get();
        //缩略图导出参数
        ThumbnailExportOptions thumbnail = new ThumbnailExportOptions.Builder().setCount(1).get();

        // Combines the movie export options with a watermark image from the app assets and beauty
        // level 80, with skin beautifying off. The movie options use bitrate 2000 * 1000 =
        // 2,000,000 and the +faststart muxer flag, and the thumbnail options export a single
        // thumbnail.
        VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                .setWaterMarkPath("assets://Qupai/watermark/qupai-logo.png")
                .setWaterMarkPosition(0)
                .setCameraFacing(0)
                .setBeautyProgress(80)
                .setBeautySkinOn(false)
                .setMovieExportOptions(movie)
                .setThumbnailExportOptions(thumbnail)
                .build();
        qupaiService.initRecord(info, opt, ui);
        qupaiService.hasMroeMusic(null);
    }

    /**
     * With logLevel NONE the Logger prints nothing, so the tag and methodCount of 3 only take
     * effect if the level is raised.
     */
    private void initLogger() {
        Settings logg = com.orhanobut.logger.Logger.init("SHIYOU_APP");
        logg.methodCount(3);
        logg.logLevel(LogLevel.NONE);
    }

    private void initJPush() {
        JPushInterface.init(this);
    }

    /**
     * Registers app credentials for WeChat, QQ and Sina Weibo with the Umeng share SDK; IsToastTip
     * false suppresses the SDK's own toast tips.
     */
    private void initUmengConfig() {
        // 微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // QQ appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // 新浪微博 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_ID", "YOUR_WEIBO_APP_SECRET");
        Config.IsToastTip = false;

    }

    /**
     * Returns the instance stored in onCreate, or null if onCreate has not run yet.
     */
    public static HezubaApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return HezubaApplication.getInstance().context;
    }

    /**
     * Opens the per-user database only while DatabaseHelper has no instance, so a later call for a
     * different user leaves the first database in place. After init it releases userInfoDao and
     * writes the given profile through rawSqlDao, null-checking each DAO separately. Any
     * exception, including one from a null userInfoModel, is caught and logged instead of being
     * thrown.
     */
    public void initDatabaseHelper(UserInfoModel userInfoModel) {
        try {
            if (DatabaseHelper.getInstance() == null) {
                DatabaseHelper.init(this, userInfoModel.getId());
                if (DatabaseHelper.getInstance().userInfoDao != null) {
                    DatabaseHelper.getInstance().userInfoDao.release();
                } else {
                    LogUtils.logError(TAG, "DatabaseHelper.newInstance().tagDao == null ");
                }
                if (DatabaseHelper.getInstance().rawSqlDao != null) {
                    DatabaseHelper.getInstance().rawSqlDao.insertOrUpdate(userInfoModel);
                }
                LogUtils.logVerbose(TAG, "初始化数据库");
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "initDatabaseHelper", e);
        }
    }

    /**
     * 初始化图片组件
     */
    public static void initImageLoader(Context context) {
        // Cache files go to the "Hezuba/cache" directory resolved by
        // StorageUtils.getOwnCacheDirectory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "Hezuba/cache");

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal UI work.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);// 设置线程的优先级
        builder.denyCacheImageMultipleSizesInMemory();// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
        // Uri[hashcode]和bitmap一对多的对象
        // an eighth of the heap that this device gives the app
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // memoryCacheSize is maxMemory / 8; for example, a 256 MB heap gives a 32 MB LRU memory
        // cache. The same value is also passed to memoryCacheSize.
        builder.memoryCache(new LruMemoryCache(memoryCacheSize));
        builder.memoryCacheSize(memoryCacheSize);

        // Unlimited disk cache with no reserve directory (null) and MD5-hashed names, so each
        // image URL maps to a fixed-length file name.
        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator());
        builder.diskCache(diskCache);
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 500 * 1024 * 1024 = 524,288,000 bytes and a count of 100 files are both set on the
        // builder.
        builder.diskCacheSize(500 * 1024 * 1024);
        builder.diskCacheFileCount(100);
        // LIFO serves the most recently queued request first; while a list scrolls, the rows that
        // just became visible load before rows already scrolled past.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());

    }

    /**
     * Created on the first addTempActivity call and holds references to the activities until they
     * are removed or finished.
     */
    private ArrayList<Activity> tempActivities = null;

    /**
     * 添加activity到列表
     *
     * @param activity
     */
    public void addTempActivity(Activity activity) {
        // ArrayList.add does not check for duplicates, so adding the same activity twice lists it
        // twice.
        if (tempActivities == null) {
            tempActivities = new ArrayList<Activity>();
        }
        tempActivities.add(activity);
        LogUtils.logError(TAG, "添加tempActivitys：" + tempActivities.toString());
    }

    /**
     * 从列表中移除（不销毁）
     */
    public void removeTempActivity(Activity activity) {
        if (tempActivities != null) {
            // Removes only the first matching entry, and does nothing if no activity was ever
            // added.
            tempActivities.remove(activity);
        }
    }

    /**
     * 销毁
     */
    public void finishTempActivities() {
        // Finishes each listed activity except those whose simple class name matches
        // MainActivity's, compared case-insensitively; those stay in the list. Null entries are
        // skipped and left in place.
        if (tempActivities != null) {
            LogUtils.logError(TAG, "tempActivitys size：" + tempActivities.toString());
            Iterator<Activity> iterator = tempActivities.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity != null) {
                    if (!activity.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                        activity.finish();
                        // Removing through the iterator rather than the list avoids a
                        // ConcurrentModificationException while the loop is still walking it.
                        iterator.remove();
                        LogUtils.logError(TAG, "销毁" + activity + ",并从list中删除");
                        LogUtils.logError(TAG, "tempActivitys：" + tempActivities.toString());
                    } else {
                        LogUtils.logVerbose(TAG, "MainActivity 不销毁");
                    }
                }
            }
        }
    }


    /**
     * 判断用户是否已经登录
     *
     * @return
     */
    public boolean isLogin() {
        return UserPrefs.isLoggedIn();
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo() {
        UserPrefs.getSid();
        // Read before the request so the background thread can look up the stored row afterwards;
        // Integer.valueOf on it there needs a decimal string.
        final String userId = UserPrefs.getUserId();
        if (isLogin()) {
            // The request is posted only when UserPrefs reports a login. Its onSuccess does no
            // parsing itself and hands the raw result to a new thread.
            HttpUtil.post(
                    HttpRequestHelper.createRequestParams(ApiUrls.USER_INFO_URL),
                    new LoggingProgressCallback<String>() {

                        @Override
                        public void onSuccess(final String result) {
                            // Each response starts its own thread, keeping JSON parsing and the
                            // database writes off the thread that delivers the callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logWtf("个人信息json:", result);
                                    UserInfoJsonModel model = GsonHelper.parseModel(result, UserInfoJsonModel.class);
                                    LogUtils.logInfo(TAG, "model:" + model);
                                    // A null model means GsonHelper could not parse the result,
                                    // and that branch only logs.
                                    if (model != null) {
                                        int errorCode = model.getErrorCode();
                                        // errorCode 0 means success. Any other code is turned into
                                        // text by ErrorMessages.getLoginPasswordMessage and only
                                        // logged.
                                        if (errorCode == 0) {
                                            // Nothing is stored unless initDatabaseHelper has
                                            // opened the database with a rawSqlDao; otherwise the
                                            // profile is dropped with a log line.
                                            if (DatabaseHelper.getInstance() != null && DatabaseHelper.getInstance().rawSqlDao != null) {
                                                UserInfoDao userInfoDao = DatabaseHelper.getInstance().rawSqlDao;
                                                UserInfoModel userInfo = model.getValue();
                                                // FilterCache receives the value before the null
                                                // check, so a response with no value clears it to
                                                // null.
                                                FilterCache.setUserInfo(userInfo);
                                                if (userInfo != null) {

                                                    LogUtils.logInfo(TAG, "个人相册:" + model.getValue().getPicture());
                                                    LogUtils.logInfo(TAG, "星座id:" + model.getValue().getConstellationId());
                                                    LogUtils.logInfo(TAG, "星座Name:" + model.getValue().getConstellationName());
                                                    AppConstants.cityName = userInfo.getAvatar();
                                                    // Writes the profile to prefs and then to the
                                                    // database. The reads of userDetail and
                                                    // userInfoModelFromDb that follow only log what was
                                                    // stored.
                                                    UserPrefs.saveUserInfo(userInfo);
                                                    DatabaseHelper.getInstance().rawSqlDao.insertOrUpdate(userInfo);
                                                    UserInfoModel userDetail = UserPrefs.getUserInfo();
                                                    if (userDetail != null) {
                                                        List hisTag = userDetail.getHisTag();
                                                        List myTag = userDetail.getMyTag();
                                                        LogUtils.logVerbose(TAG, "histTag:" + hisTag);
                                                        LogUtils.logVerbose(TAG, "myTag:" + myTag);
                                                    }
                                                    UserInfoModel userInfoModelFromDb = userInfoDao.queryById(Integer.valueOf(userId).intValue());
                                                    if (userInfoModelFromDb != null) {
                                                        LogUtils.logVerbose(TAG, "插入数据库后从本地数据库查出的的userInfo:" + userInfoModelFromDb.toString());
                                                    }
                                                }
                                            } else {
                                                LogUtils.logError(TAG, "用户未登录 ???");
                                            }
                                        } else {
                                            String desc = ErrorMessages.getLoginPasswordMessage(errorCode);
                                            LogUtils.logWarn(TAG, "desc:" + desc);
                                        }
                                    } else {
                                        LogUtils.logWarn(TAG, "解析json失败...");
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onError(Throwable t, boolean isOnCallback) {
                            // A failed request is logged only and not retried, and the stored
                            // profile keeps its previous values.
                            LogUtils.logWarn(TAG, "更新用户信息失败..." + t.toString());
                        }
                    });
        } else {
            LogUtils.logError(TAG, "当前用户未登录");
        }
    }


    /**
     * Receives JPush's result for setAlias. Code 0 and code 6002, the timeout case named in the
     * log, are logged, and every other code falls through to default without action.
     */
    TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LogUtils.logError(TAG, "jpush Set alias success");
                    break;
                case 6002:
                    LogUtils.logError(TAG, "jpush Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置jpush alias
     *
     * @param alias
     */
    public void setJpushAlias(final String alias) {
        // The alias is applied on the main thread via handler, and login is checked when the
        // runnable runs rather than when it is posted, so an alias posted just before logout is
        // not set.
        LogUtils.logError(TAG, "1jpush 设置的jpush alias id为：" + alias);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (UserPrefs.isLoggedIn()) {
                    LogUtils.logError(TAG, "2jpush 设置的jpush alias id为：" + alias);
                    JPushInterface.setAlias(getApplicationContext(), alias, tagAliasCallback);
                }
            }
        });
    }

    /**
     * Static, so the list is shared across the process. Entries stay until clearImageCache empties
     * it, and stopAllPlayers stops them without removing any.
     */
    private static List<AudioPlayer> players = new ArrayList<>();

    public void addPlayer(AudioPlayer audioPlayer) {
        players.add(audioPlayer);
    }

    public void stopAllPlayers() {
        for (AudioPlayer player : players) {
            if (player != null) {
                LogUtils.logVerbose(TAG, "player is stop");
                player.stop();
            }
        }
    }

    /**
     * Starts CacheService after a 1000 ms delay on the main-thread handler; startCacheService
     * below does the same at once.
     */
    public void startCacheServiceDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.logVerbose(TAG, "从Application中开启缓存服务...");
                Intent service = new Intent(HezubaApplication.this.context, CacheService.class);
                startService(service);
            }
        }, 1000);
    }

    public void startCacheService() {
        LogUtils.logVerbose(TAG, "从Application中开启缓存服务...");
        Intent service = new Intent(HezubaApplication.this.context, CacheService.class);
        startService(service);
    }

    /**
     * Push is stopped and the messaging SDK logged out before local user data is cleared.
     * MY_CIRCLE_DATA_NOTIFY is then sent through LocalBroadcastManager, so only receivers
     * registered in this process get it.
     */
    public void logout() {
        JPushInterface.stopPush(context);
        SDKCoreHelper.logout(false);
        clearUserData();
        Intent intent = new Intent("MY_CIRCLE_DATA_NOTIFY");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Clears the in-memory profile first, then the stored prefs, and then the image memory cache
     * and player list through clearImageCache.
     */
    private void clearUserData() {
        FilterCache.clearUserInfo();
        UserPrefs.clearUserInfo();
        clearImageCache();
    }

    /**
     * Same effect as calling logout directly.
     */
    public void logoutUser() {
        logout();
    }

    /**
     * Also empties the player list.
     */
    public void clearImageCache() {
        ImageUtil.clearMemoryCache2();
        // Clearing drops the references without calling stop, so stopAllPlayers must run first if
        // playback has to end.
        if (players != null) {
            if (players.size() > 0) players.clear();
        }
        ImageUtil.clearMemoryCache2();
        if (DatabaseHelper.getInstance() != null) {
        }
    }
}
