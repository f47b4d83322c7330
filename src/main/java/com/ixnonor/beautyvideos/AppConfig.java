package com.ixnonor.beautyvideos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's configuration: the values the screens read (premium state and price, country,
 * version), the query parameters every server request carries, event tracking, the HTTP client
 * and the favourites and file stores.
 *
 * An AppConfig built with a tracker (MainActivity's) owns a new event queue and makes it, with that
 * tracker, the one track() sends through until it is shut down; then track() sends through the
 * newest queue still running. One built without a tracker uses whatever queue is current.
 */
public class AppConfig {
    public static boolean premiumUser = false;
    public static String currency;
    public static String premiumPrice;
    public static String premiumPriceMicros;
    public static String premiumSku;
    public static String defaultTitle;
    public static String adFlag;
    public static int topicId;
    public static int versionCode;

    private static Tracker currentTracker;
    private static FirebaseAnalytics currentAnalytics;
    // the queues of AppConfigs built with a tracker, newest last
    private static final ArrayList<ExecutorService> queues = new ArrayList<>();
    private static AsyncHttpClient httpClient;

    public String versionName;
    public String language = "en";
    public ExecutorService eventQueue;
    public FavouritesDatabase favouritesDb;
    public Storage storage;

    private Context context;

    public AppConfig(Context context, Tracker tracker, FirebaseAnalytics analytics) {
        this.context = context;

        try {
            language = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // callers that never call initialize() still put the version in their URLs
            readVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            synchronized (AppConfig.class) {
                if (tracker != null) {
                    queues.add(Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "AppConfig events");
                            // a queue nobody shuts down must not keep the process alive
                            thread.setDaemon(true);
                            return thread;
                        }
                    }));
                    currentTracker = tracker;
                }
                // a missing analytics leaves the one already in use
                if (analytics != null) {
                    currentAnalytics = analytics;
                }
                eventQueue = currentQueue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            favouritesDb = new FavouritesDatabase(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            storage = new Storage(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest event queue not shut down, or null; shut-down queues are dropped.
     */
    private static ExecutorService currentQueue() {
        for (int i = queues.size() - 1; i >= 0; i--) {
            if (!queues.get(i).isShutdown()) {
                return queues.get(i);
            }
            queues.remove(i);
        }
        return null;
    }

    private void readVersion() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        versionName = info.versionName;
        versionCode = info.versionCode;
    }

    /**
     * The device's country code, upper-case: the SIM's, else the network's, else the locale's.
     */
    private static String deviceCountry(Context c) {
        String country = null;
        try {
            TelephonyManager telephony = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                country = telephony.getSimCountryIso();
                if (country == null || country.isEmpty()) {
                    country = telephony.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    public void initialize() {
        try {
            currency = deviceCountry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        topicId = versionCode;

        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            premiumPrice = prefs.getString("monthlyPrice", premiumPrice);
            premiumPriceMicros = prefs.getString("price_macro", premiumPriceMicros);
            premiumUser = prefs.getBoolean("premiumapp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            defaultTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        adFlag = "true";

        try {
            // the promo dialog shows its image through the image loader
            FirebaseMessagingService.initImageLoader(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "&versionCode=..&package=..&language=..&country=..", each value URL-encoded.
     */
    public String getUrlParameters(Context c) {
        String country = currency;
        if (country == null) {
            country = deviceCountry(c);
        }
        return "&versionCode=" + versionCode
                + "&package=" + encode(c.getPackageName())
                + "&language=" + encode(language)
                + "&country=" + encode(country);
    }

    /**
     * The same parameters as getUrlParameters, starting with "?".
     */
    public String buildParams(Context c) {
        return "?" + getUrlParameters(c).substring(1);
    }

    public String getLanguageUrlParameters(Context c) {
        return getUrlParameters(c);
    }

    public AsyncHttpClient getHttpClient() {
        synchronized (AppConfig.class) {
            if (httpClient == null) {
                httpClient = new AsyncHttpClient();
            }
            return httpClient;
        }
    }

    /**
     * Firebase event names take no spaces: "Splash dialog shown" is logged as Splash_dialog_shown.
     */
    private static String eventName(String category) {
        return category.trim().replace(' ', '_');
    }

    /**
     * Sends the event, on the current event queue, to the tracker (an event hit) and to Firebase
     * analytics (an event named after the category with category, action and label). Without a
     * queue still running, the event is dropped.
     */
    public static void track(final String category, final String action, final String label, boolean flag) {
        final Tracker tracker;
        final FirebaseAnalytics analytics;
        ExecutorService queue;
        synchronized (AppConfig.class) {
            tracker = currentTracker;
            analytics = currentAnalytics;
            queue = currentQueue();
        }
        if (queue == null) {
            return;
        }
        try {
            queue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(category)
                                    .setAction(action)
                                    .setLabel(label)
                                    .build());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("category", category);
                            bundle.putString("action", action);
                            bundle.putString("label", label);
                            analytics.logEvent(eventName(category), bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
