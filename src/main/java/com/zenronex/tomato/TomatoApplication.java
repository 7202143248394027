/*
 * Application entry point that sets up shared process-wide state once in onCreate. It stores
 * itself as a static instance, opens the greenDAO database and session, configures Bugly from
 * manifest metadata, creates the single Pomodoro, and fills the background-drawable map. Finally
 * it registers the lifecycle callbacks that show the lock screen. Other code reaches the database
 * through getDaoSession and the timer through getInstance().getPomodoro(). resetDatabase closes
 * and reopens the database at runtime.
 */
package com.zenronex.tomato;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.zenronex.tomato.db.DaoMaster;
import com.zenronex.tomato.db.DaoSession;
import com.zenronex.tomato.db.MyDevOpenHelper;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import java.util.HashMap;
import java.util.Map;

public class TomatoApplication extends Application {

    public static final long SORT_ALL_ID = -2;
    public static final String DB_NAME = "tomato.db";
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Static maps shared across the app; this class fills only bgResMap, and only with keys 0 to
     * 17.
     */
    public static Map<Long, String> sortMap = new HashMap<Long, String>();
    public static Map<Long, String> sortColorMap = new HashMap<Long, String>();

    public static Map<Integer, Integer> bgResMap = new HashMap<Integer, Integer>();
    /**
     * The single timer shared by all screens; it lives as long as the process.
     */
    private Pomodoro mPomodoro;

    public static DaoSession getDaoSession() {
        return daoSession;
    }
    public static TomatoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getContext already work during the initialisation steps
        // below.
        instance = this;
        initGreenDao();
        initBugly();
        mPomodoro = new Pomodoro(this);
        initBgMap();
        // Registered last, after the Pomodoro and the database exist, since the callbacks read
        // stored settings.
        registerActivityLifecycleCallbacks(new ApplicationLifecycle());
    }

    private void initBgMap() {
        bgResMap.put(0, R.drawable.bg0);
        bgResMap.put(1, R.drawable.bg1);
        bgResMap.put(2, R.drawable.bg2);
        bgResMap.put(3, R.drawable.bg3);
        bgResMap.put(4, R.drawable.bg4);
        bgResMap.put(5, R.drawable.bg5);
        bgResMap.put(6, R.drawable.bg6);
        bgResMap.put(7, R.drawable.bg7);
        bgResMap.put(8, R.drawable.bg8);
        bgResMap.put(9, R.drawable.bg9);
        bgResMap.put(10, R.drawable.bg10);
        bgResMap.put(11, R.drawable.bg11);
        bgResMap.put(12, R.drawable.bg12);
        bgResMap.put(13, R.drawable.bg13);
        bgResMap.put(14, R.drawable.bg14);
        bgResMap.put(15, R.drawable.bg15);
        bgResMap.put(16, R.drawable.bg16);
        bgResMap.put(17, R.drawable.bg17);
    }

    public static TomatoApplication getInstance() {
        return instance;
    }


    public Pomodoro getPomodoro() {
        return mPomodoro;
    }


    // 提供Application Context

    public static TomatoApplication getContext() {

        return instance;

    }

    /**
     * 初始化数据库
     */
    private void initGreenDao() {
        MyDevOpenHelper helper;
        SQLiteDatabase db;
        helper = new MyDevOpenHelper(this, DB_NAME);
        // Opens or creates tomato.db through the helper; any schema upgrade it defines runs here.
        db = helper.getWritableDatabase();
        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Closes the current connection and drops both static references. It then destroys the
     * RepositoryFactory so no repository keeps using the closed session, before initGreenDao opens
     * a fresh one.
     */
    public void resetDatabase(){
        if(daoMaster != null){
            daoMaster.getDatabase().close();
            daoMaster = null;
        }
        if(daoSession != null){
            daoSession = null;
        }
        RepositoryFactory.getInstance().destroy();
        initGreenDao();
    }

    /**
     * 初始化Bugly
     */
    private void initBugly() {
        /** 获取当前包名 */
        String packageName = this.getPackageName();
        // Turns off Bugly's automatic upgrade check at startup.
        Beta.autoCheckUpgrade = false;

        // Any failure reading metadata, such as a missing meta-data block, is only logged, and
        // Bugly then stays uninitialised.
        try {
            ApplicationInfo app = this.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String channel = app.metaData.getString("UMENG_CHANNEL");
            String BUGLY_APPID = app.metaData.getString("BUGLY_APPID");
            String appVersion = app.metaData.getString("BUGLY_APP_VERSION");
            // getBoolean returns false when the key is absent, so debug mode is off by default.
            boolean debugMode = app.metaData.getBoolean("BUGLY_ENABLE_DEBUG");


            /** 配置Bugly */
            BuglyStrategy buglyStrategy = new BuglyStrategy();
            buglyStrategy.setAppChannel(channel);
            buglyStrategy.setAppVersion(appVersion);

            /** Bugly SDK初始化 */
            Bugly.init(getApplicationContext(), BUGLY_APPID, debugMode,  buglyStrategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
