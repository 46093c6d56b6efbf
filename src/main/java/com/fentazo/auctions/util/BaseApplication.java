/*
 * Application object that builds the app's shared services once in onCreate and hands them out
 * through getters and a static instance. The order of setup matters: server prefs and auth come
 * before the API stack that reads them, and the job manager and object cache come before the
 * controllers that receive them. A single OkHttpClient with a disk response cache serves both the
 * Volley queue and the Retrofit API adapter. The live-sales EventBus is the one service created on
 * first use instead of in onCreate.
 */
package com.fentazo.auctions.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.GcmController;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.AuctionsApiRetrofitErrorHandler;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.AuctionsRetrofitApi;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.splunk.mint.Mint;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private AuctionsApiServiceAdapter mAuctionsApiServiceAdapter;

    private OkHttpClient mClient;

    private JobManager mJobManager;
    private ObjectCacheWrapper mObjectCacheManager;

    private UserController mUserController;
    private LotController mLotController;
    private AuctionController mAuctionController;
    private BidController mBidController;
    private GcmController mGcmController;

    private EventBus mLiveSalesEventBus;

    /**
     * Set first thing in onCreate; until then getAppInstance returns null.
     */
    private static BaseApplication sAppInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppInstance = this;

        if ("PROD".equals("PROD")
                && "YOUR_MINT_API_KEY" != null) {
            // Crash reporting through Mint starts before any other service, with its network
            // monitoring switched off before the session begins.
            LogUtil.LOGI(TAG, "Init Mint");
            Mint.disableNetworkMonitoring();
            Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        }

        // Must come before initApiHandler, which reads the server URL and the user agent string
        // from these prefs.
        RESTServerPrefs.getInstance().init(this);

        // AuthController has to exist before initApiHandler passes its instance to the API
        // adapter.
        AuthController.init(this);
        initApiHandler();
        initJobManager();
        // 10,485,760 bytes is 10 MiB, stored in the app's cache directory.
        initPersistence(getCacheDir(), 10485760);

        // Relies on initJobManager and initPersistence having filled both fields. If the object
        // cache failed to open, the second argument is null.
        initControllers(mJobManager, mObjectCacheManager);
        AnalyticsUtils.init(this);

        ImageLoaderWrapper.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate runs or any class in them is used.
        MultiDex.install(this);
    }

    private void initApiHandler() {

        // This single client is shared by Volley, Retrofit and the API adapter, so all three share
        // its response cache.
        final OkHttpClient client = new OkHttpClient();

        final File cacheDir = getCacheDir();
        final int cacheSize = 10485760;

        // If the cache cannot be opened, the failure is only logged and the client runs without a
        // response cache.
        try {
            LogUtil.LOGD(TAG, "initializing HttpCache %s : %d bytes", cacheDir.getPath(), cacheSize);
            HttpResponseCache cache = new HttpResponseCache(cacheDir, cacheSize);
            client.setResponseCache(cache);
        } catch (IOException e) {
            Log.e(TAG, "Failed to initialize cache", e);
        }

        mClient = client;
        // Volley sends its requests through the same OkHttp client by way of OkHttpStack.
        mRequestQueue = Volley.newRequestQueue(this, new OkHttpStack(mClient));

        final JsonParser jsonParser = JsonParser.getInstance();

        // The endpoint is read only once, here, so a server URL changed later does not reach this
        // adapter. Full request logging is enabled only on test builds.
        final RestAdapter retrofitRestAdapter = new RestAdapter.Builder()
                .setEndpoint(RESTServerPrefs.getInstance().getServerURL())
                .setClient(new OkClient(mClient))
                .setConverter(new JsonParser.RetrofitConverter(jsonParser))
                .setErrorHandler(new AuctionsApiRetrofitErrorHandler(jsonParser))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The user agent is read on each request, so the current string is always
                        // sent.
                        request.addHeader("User-Agent", RESTServerPrefs.getInstance().getUserAgentString());
                    }
                })
                .setLogLevel(Utils.isTestBuild() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();

        {
            // The braces limit retrofitApi to this block; only the adapter that wraps it is kept.
            final AuctionsRetrofitApi retrofitApi = retrofitRestAdapter.create(AuctionsRetrofitApi.class);
            mAuctionsApiServiceAdapter = new AuctionsApiServiceAdapter(mClient,
                    retrofitApi, AuthController.getInstance());
        }
    }

    private void initJobManager() {
        // Between one and three consumer threads run jobs. Extra consumers are started as the
        // number of jobs per consumer passes the load factor of 3, and idle extra consumers stop
        // after a 60-second keep-alive.
        Configuration config = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String LOGGER_TAG = "JobMgr";

                    @Override
                    public boolean isDebugEnabled() {
                        // Reports debug logging as off. Error output goes to LogUtil under the
                        // JobMgr tag.
                        return false;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        LogUtil.LOGD(LOGGER_TAG, text, args);
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        LogUtil.LOGE(LOGGER_TAG, t, text, args);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        LogUtil.LOGE(LOGGER_TAG, null, text, args);
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(60)
                .build();
        mJobManager = new JobManager(this, config);
    }

    private void initPersistence(File cacheDirectory, int size) {
        try {
            // On IOException the field stays null, and that null is what initControllers and
            // getObjectCacheManager pass on.
            mObjectCacheManager = new ObjectCacheWrapper(cacheDirectory, size);
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Failed to initialize ObjectCache.");
        }
    }

    private void initControllers(JobManager jobManager, ObjectCacheWrapper objectCacheManager) {
        mUserController = new UserController(jobManager, objectCacheManager);

        // A registered user gets a profile refresh as soon as the user controller exists, before
        // any activity starts.
        if (AuthController.getInstance().isRegistered()) {
            mUserController.refreshUserProfile();
        }

        mAuctionController = new AuctionController(jobManager);
        mLotController = new LotController(jobManager);
        mBidController = new BidController(jobManager);
        mGcmController = new GcmController(this,jobManager);
    }

    /**
     * Makes StrictMode log, without crashing, any disk or network access on the main thread, as
     * well as leaked activities, SQLite objects and closeables. It takes effect only on ICS and
     * later.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initDeveloperMode() {
        if (Utils.isICS()) {
            Log.i(TAG, "INIT DEVELOPER MODE -------------------------------");
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());
        }
    }

    // ================================================================================
    // MEMBER FUNCTIONS
    // ================================================================================

    public OkHttpClient getClient() {
        return mClient;
    }

    public RequestQueue getRequestQueue() {
        // Null only if initApiHandler has not run yet.
        if (mRequestQueue == null)
            throw new IllegalStateException("Request Queue not initialized");
        return mRequestQueue;
    }

    public ImageLoaderWrapper getImageLoader() {
        return ImageLoaderWrapper.getImageLoader();
    }

    public EventBus getLiveSalesEventBus() {
        // Created on the first call as a bus of its own, separate from EventBus.getDefault, so
        // live-sale events reach only this bus's subscribers.
        if (mLiveSalesEventBus == null) {
            LogUtil.LOGD(TAG,"Initializing LiveSales:EventBus");
            mLiveSalesEventBus = new EventBus();
        }
        return mLiveSalesEventBus;
    }

    public AuctionsApiServiceAdapter getApiService() {
        return mAuctionsApiServiceAdapter;
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    public ObjectCacheWrapper getObjectCacheManager() {
        return mObjectCacheManager;
    }

    public UserController getUserController() {
        return mUserController;
    }

    public LotController getLotController() {
        return mLotController;
    }

    public BidController getBidController() {
        return mBidController;
    }

    public AuctionController getAuctionController() {
        return mAuctionController;
    }

    public GcmController getGcmController() { return mGcmController; }

    // ================================================================================
    // STATIC FUNCTIONS
    // ================================================================================

    public static BaseApplication get(Context context) {
        // Works from any context whose application is this class; for any other application the
        // cast fails.
        return (BaseApplication) context.getApplicationContext();
    }

    public static BaseApplication getAppInstance() {
        return sAppInstance;
    }
}
