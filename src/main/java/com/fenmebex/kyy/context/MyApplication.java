/*
 * Sets up process-wide services once when the Android application starts, then hands them to the
 * rest of the app. onCreate stores the instance in a static field and builds a shared OkHttp
 * client with a persistent cookie jar. It then sets up the image loader, the Mob and WeChat SDKs,
 * the greenDAO database and, on newer devices, the Bluetooth manager. Static fields hold shared
 * state such as the connection flag, the chosen device and characteristic, a refresh handler and a
 * progress HUD, which other code reads and writes directly. A list of theme observers lets screens
 * react when notifyByThemeChanged is called after the theme string changes.
 */
package com.fenmebex.kyy.context;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Display;
import android.view.WindowManager;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmebex.kyy.Ble.BleManager;
import com.fenmebex.kyy.R;
import com.fenmebex.kyy.greenDaoHelper.UpVersionOpenHelper;
import com.fenmebex.kyy.greendao.DaoMaster;
import com.fenmebex.kyy.greendao.DaoSession;
import com.fenmebex.kyy.util.ThemeChangeObserver;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.litepal.LitePalApplication;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * Only the exact value "light" selects the light colour in getMainColor; any other string
     * selects the dark one.
     */
    public String theme = "light";
    /**
     * Created and registered in onCreate; null before that.
     */
    public IWXAPI api = null;
    /**
     * Created lazily by obtainThemeChangeObserverStack, so access it through that method rather
     * than the field.
     */
    private List<ThemeChangeObserver> mThemeChangeObserverStack;
    private UpVersionOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    /**
     * The same connection the DaoMaster wraps; set in setDatabase.
     */
    private SQLiteDatabase db;
    private Display display;
    public static OkHttpClient okHttpClient;
    public static CookieJarImpl cookieJar;
    public static boolean isConn;
    public static BluetoothDevice device;
    public static BluetoothGattCharacteristic mCharacteristic;
    public static boolean isCure;
    public static BleManager bleManager;
    public static Context mcontext;
    /**
     * Holds one handler at a time; setRefresh_handler replaces any earlier one.
     */
    private static Handler refresh_handler;
    public static KProgressHUD hud;
    public boolean isTapMusic = false;
    public static Handler getRefresh_handler() {
        return refresh_handler;
    }

    public static void setRefresh_handler(Handler refresh_handler) {
        MyApplication.refresh_handler = refresh_handler;
    }

    /**
     * Returns the object stored by onCreate; if onCreate has not run yet, it constructs a new
     * instance instead.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * A null theme makes equals throw NullPointerException.
     */
    public int getMainColor() {
        if (theme.equals("light")) {
            return getResources().getColor(R.color.mainColor);
        } else {
            return getResources().getColor(R.color.darkMainColor);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getInstance returns this running application during the rest of
        // startup.
        instance = this;
        mcontext =getApplicationContext();
        // The cookie jar must exist before the client is built, because the builder takes it;
        // cookies persist through a store backed by this context.
        cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        // Both timeouts are 10000 ms, that is ten seconds.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
        // Hands the same client to OkHttpUtils, so its requests share these timeouts and cookies.
        OkHttpUtils.initClient(okHttpClient);
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        initImageLoader(this);
        MobSDK.init(this);

        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        // After this call getDaoSession and getDb return non-null values.
        setDatabase();
        // On API levels below 18 (JELLY_BEAN_MR2) this block is skipped and bleManager stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            bleManager = BleManager.getBleManager(getApplicationContext());
        }
        LitePalApplication.initialize(this);//初始化litepal


    }

    private void setDatabase() {
        // Opens the database file named "test-db"; getWritableDatabase creates or upgrades it
        // through the helper on first use.
        mHelper = new UpVersionOpenHelper(this, "test-db", null);
        db = mHelper.getWritableDatabase();
        //注意：该数据库连接属于DaoMaster,所以多个Session指的是相同的数据库连接
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .showImageOnFail(null)
                .showImageForEmptyUri(null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.threadPoolSize(5);
        // The cast binds before the division: with a 256 MB heap, maxMemory is 268435456 and the
        // cache gets 67108864 bytes, a quarter of the heap.
        config.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 100 * 1024 * 1024 = 104857600 bytes.
        config.diskCacheSize(100 * 1024 * 1024); // 100 Mb
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.imageDownloader(new BaseImageDownloader(context, 10000, 10000)); // connectTimeout (ten seconds), readTimeout (ten seconds)
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Finds this process by matching its pid against the running app list; returns null when the
     * list is null or no entry with a non-null name matches.
     */
    private String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid && procInfo.processName != null) {
                return procInfo.processName;
            }
        }
        return null;
    }
    public String getCachePath() {
        File file = null;
        // Prefers the external cache when storage is mounted, otherwise the internal cache
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = this.getExternalCacheDir();
        } else {
            file = this.getCacheDir();
        }
        // Creates the directory if it is absent, so the returned absolute path exists.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    private List<ThemeChangeObserver> obtainThemeChangeObserverStack() {
        if (mThemeChangeObserverStack == null) {
            mThemeChangeObserverStack = new ArrayList<>();
        }
        return mThemeChangeObserverStack;
    }

    public void registerObserver(ThemeChangeObserver observer) {
        // Ignores null and any observer already present by equals, so each observer is notified
        // once per change.
        if (observer != null && !obtainThemeChangeObserverStack().contains(observer)) {
            obtainThemeChangeObserverStack().add(observer);
        }
    }

    public void unregisterObserver(ThemeChangeObserver observer) {
        // Ignores null and observers not in the list.
        if (observer != null && obtainThemeChangeObserverStack().contains(observer)) {
            obtainThemeChangeObserverStack().remove(observer);
        }
    }

    /**
     * Calls each observer in registration order, loading the current theme before notifying it.
     * Observers must not register or unregister inside these callbacks, since changing the
     * ArrayList while it is iterated throws ConcurrentModificationException.
     */
    public void notifyByThemeChanged() {
        for (ThemeChangeObserver observer : obtainThemeChangeObserverStack()) {
            observer.loadingCurrentTheme();
            observer.notifyByThemeChanged();
        }
    }
}
