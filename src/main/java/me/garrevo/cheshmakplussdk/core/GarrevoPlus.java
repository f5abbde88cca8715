/*
 * Holds process-wide static SDK state and sets it up through with(Application). That method checks
 * for a null argument, checks the SDK version and checks the environment. The first call that
 * passes these checks builds the single instance, which stores the context, app version and
 * package name and starts the core, manager and event tracker. Every later call that passes the
 * checks repeats the mode-control step, creates an observer and schedules deferred tasks, but does
 * not build the instance again. The ad network code starts as "admob" and can be changed through
 * setAdNetwork.
 */
package me.garrevo.cheshmakplussdk.core;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import me.garrevo.cheshmakplussdk.core.action.ModeChangeReceiver;
import me.garrevo.cheshmakplussdk.core.utils.ApplicationObserver;
import me.garrevo.cheshmakplussdk.core.utils.DeferredTasks;

public class GarrevoPlus {
    public static Context applicationContext;

    public static String packageName;
    public static int appVersion;
    private static boolean testMode;
    private static boolean started = false;

    private static String adNetworkName = GarrevoPlus.AdNetwork.Admob.getCode();

    static String getAdNetworkName() {
        return adNetworkName;
    }

    static void setAdNetwork(GarrevoPlus.AdNetwork mediator) {
        // applicationContext is only set by the constructor that with() calls. If this runs before
        // a successful with(), the Toast line dereferences null.
        Toast.makeText(applicationContext, applicationContext.getPackageName() + " Network " + mediator.getCode(), Toast.LENGTH_SHORT).show();
        adNetworkName = mediator.getCode();
    }

    enum AdNetwork {
        Admob("admob"),
        Unity("un"),
        Chartboost("ch"),
        Garrevo("chsh"),
        IronSource("is"),
        AppLovin("al"),
        Vungle("vn");

        private String code;

        AdNetwork(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private GarrevoPlus() {
    }

    /**
     * This eager instance comes from the no-argument constructor, so it never runs the
     * initialization. getInstance() returns it, not the object built by with().
     */
    private static final GarrevoPlus instance = new GarrevoPlus();

    public static GarrevoPlus getInstance() {
        return instance;
    }

    private GarrevoPlus(Context context) {
        // These static fields stay null or 0 until the first successful with(). They are written
        // before the init calls below so those calls see them filled in.
        applicationContext = context.getApplicationContext();
        appVersion = me.garrevo.cheshmakplussdk.core.utils.AppUtils.getAppVersion(context);
        packageName = context.getPackageName();

        me.garrevo.cheshmakplussdk.core.CoreInitializer.init(applicationContext);
        me.garrevo.cheshmakplussdk.core.SdkManager.getInstance().init();
        me.garrevo.cheshmakplussdk.eventlib.EventTracker.init(applicationContext, "https://api.adsdk.example/api/v1.0/");

    }

    /**
     * Created lazily by the first successful with(). It is kept apart from instance.
     */
    private static GarrevoPlus sdkInstance = null;

    private static boolean modeReceiverRegistered = false;

    /**
     * Creates a {@link GarrevoPlus} instance and returns that singleton.
     *
     * @param application the application used to initialize GarrevoPlus.
     * @return the singleton GarrevoPlus instance, or null if the environment check fails.
     */
    public static GarrevoPlus with(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }

        // A version code below 91, for example 90, is rejected by an exception before any state is
        // touched.
        if (me.garrevo.cheshmakplussdk.core.SdkVersion.getVersionCode() < 91) {
            throw new IllegalArgumentException("The current GarrevoPlus SDK is not compatible with this Garrevo SDK version. Please update your Garrevo SDK to 4.1.3 or newer version.");
        }

        me.garrevo.cheshmakplussdk.core.utils.AppUtils.checkEnvironment();
        if (!me.garrevo.cheshmakplussdk.core.utils.AppUtils.isEnvironmentValid) {
            // No instance is created here, so a later call runs the environment check again.
            return null;
        }

        if (sdkInstance == null) {

            sdkInstance = new GarrevoPlus(application);
        }

        // Apart from the one-time receiver registration, the steps from here on run on every call
        // to with(), not only the first.
        if (me.garrevo.cheshmakplussdk.core.SdkManager.getInstance().isControlModeEnabled()) {
            if (!modeReceiverRegistered) {
                // The flag is set before registering, so repeated with() calls register the
                // receiver at most once.
                modeReceiverRegistered = true;
                ModeChangeReceiver receiver = new ModeChangeReceiver();

                IntentFilter filter = new IntentFilter();

                filter.addAction("com.andrx.manager.control.mode");
                application.getApplicationContext().registerReceiver(receiver, filter);
            }

            ModeUpdater.update();
        }
        // A new observer is created on every call that gets this far.
        new ApplicationObserver(application);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every with() call posts its own run, so three calls run DeferredTasks three
                // times, each 2000 ms after its call.
                DeferredTasks.run();
            }
        }, 2000);

        return sdkInstance;
    }

    /**
     * Returns the current GarrevoPlus version in String format.
     *
     * @return the current GarrevoPlus version.
     */
    public static String getGarrevoPlusVersion() {
        return "2.0.3";
    }

    /**
     * Returns the current GarrevoPlus version code in int format.
     *
     * @return the current GarrevoPlus version code.
     */
    public static int getGarrevoPlusVersionNumber() {
        return 83;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        GarrevoPlus.testMode = testMode;
        // Before with() succeeds, only the flag is stored. After that, only the first call here
        // triggers ModeUpdater, because started stays true. with() never sets started.
        if (sdkInstance != null && !started) {
            started = true;
            ModeUpdater.update();
        }
    }
}
