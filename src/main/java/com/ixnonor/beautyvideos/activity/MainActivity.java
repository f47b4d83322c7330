/*
 * Single activity that hosts every screen in the fragment_switch container and routes launch
 * intents, deep links, ads, billing and splash promotions into it. onCreate reads the launch
 * extras, binds the billing service, builds AppConfig and the interstitial, then either commits a
 * start fragment or hands the link to handleDeepLink, and ends by starting SplashFetchTask.
 * Billing is a chain: onServiceConnected calls loadPremiumPrice, whose PriceFetchTask fills the
 * price and then calls restorePurchases, while startPurchase and onActivityResult handle a
 * purchase. Static counters pace ads, and the flags effectBackHandled, backAdPending and
 * exitAdShown let onBackPressed and onAdClosed finish a back press after an ad.
 */
package com.ixnonor.beautyvideos.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.ixnonor.beautyvideos.AnalyticsApplication;
import com.ixnonor.beautyvideos.DeepLinkPatterns;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.fragment.AboutFragment;
import com.ixnonor.beautyvideos.fragment.ArticleFragment;
import com.ixnonor.beautyvideos.fragment.CategoryVideosFragment;
import com.ixnonor.beautyvideos.fragment.NailArtFragment;
import com.ixnonor.beautyvideos.fragment.SearchFragment;
import com.ixnonor.beautyvideos.fragment.ShareFragment;
import com.ixnonor.beautyvideos.fragment.SlidingFragment;
import com.ixnonor.beautyvideos.fragment.WebViewFragment;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public static int sessionCount = 1;
    public static int adCounter = 1;
    /**
     * Static, so the count survives activity recreation within the process; openEffect shows an
     * interstitial when it is 1 or a multiple of 3 and then increments it.
     */
    public static int openCount = 1;
    /**
     * Static counter read by openCategory: an interstitial is tried when it is 0 or even, and it
     * goes up by one on every call that gets past the ad check.
     */
    public static int categoryOpenCount = 0;
    static boolean premiumChecked = false;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    public MaterialSearchView searchView;
    /**
     * Set at the end of showSplash even when no dialog was shown, so it records that the check
     * ran, not that the user saw a splash.
     */
    public boolean splashShown = false;
    public ArrayList<String> tags = new ArrayList<>();
    /**
     * Null until billingConnection receives its binder, and reset to null on disconnect;
     * restorePurchases, startPurchase and PriceFetchTask call it directly, so while it is null
     * their calls throw and end in their catch blocks.
     */
    com.a.a.a.a_2 billingService;
    /**
     * Lets onBackPressed swap in the home fragment only once per activity instance, so a second
     * back press on an empty back stack really leaves.
     */
    boolean slidingShown = false;
    /**
     * AdMob interstitial created in onCreate; every ad path checks isLoaded() before show(), and
     * onAdClosed decides what follows based on the back-press flags.
     */
    private InterstitialAd adInterstitial;
    SharedPreferences prefs;
    private FirebaseAnalytics analytics;
    /**
     * Receives the billing binder on the main thread after bindService in onCreate; the binder is
     * passed to a_3.a and the result stored in billingService before the price load is started.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                billingService = com.a.a.a.a_2.a_3.a(service);
                try {
                    // billingInitialized keeps loadPremiumPrice to one run per activity instance,
                    // even if the service disconnects and reconnects later.
                    if (!billingInitialized) {
                        loadPremiumPrice();
                        billingInitialized = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later billing calls fail into their catch blocks
            // instead of using a dead binder; onDestroy also skips unbindService while this is
            // null.
            billingService = null;
        }
    };
    private boolean billingInitialized = false;
    /**
     * Set when the home-screen back press shows an ad; onAdClosed sees it, clears it and shows the
     * exit dialog instead of loading a new ad.
     */
    boolean backAdPending = false;
    /**
     * Set when leaving an article shows an ad; onAdClosed then calls onBackPressed again, which
     * passes the article check because this is still true, and only afterwards resets it to false.
     */
    public boolean exitAdShown = false;
    /**
     * First back press on the home fragment sets this and shows an ad or the exit dialog; once it
     * is true, the next back press on home falls through to the default behaviour and closes the
     * activity.
     */
    public boolean effectBackHandled = false;
    /**
     * Created once in onCreate from this activity, the analytics tracker and FirebaseAnalytics;
     * its versionName feeds the splash tracking labels and buildParams builds the splash request
     * query.
     */
    public com.ixnonor.beautyvideos.AppConfig appConfig = null;
    /**
     * showSplash returns immediately while this is null, so that method only does anything after a
     * splash object has been placed here.
     */
    public JsonObject splashData = null;
    /**
     * Guards against starting SplashFetchTask twice for one instance; onDestroy resets it.
     */
    boolean splashTaskStarted = false;
    /**
     * The literal string "true" makes showSplash display the dialog even when its message is
     * already recorded in the messageSplash preference; any other value, or a missing key, leaves
     * the normal once-only rule.
     */
    String unlimitedFlag = "false";
    /**
     * Copied from getPackageName() in onCreate; a package name containing "nailart" selects
     * NailArtFragment instead of SlidingFragment as the home screen and disables the back-press
     * home injection.
     */
    String packageName = "";
    /**
     * Filled from the "link" intent extra; onCreate inspects it for article, tag and category
     * paths before choosing the start fragment, and passes anything else to handleDeepLink.
     */
    public String deepLink = "";
    /**
     * Start fragment used when the launch intent carries no "fragment" extra; the value matches
     * the "sliding" case of the switch in onCreate.
     */
    String defaultMode = "sliding";
    boolean destroyed = false;
    /**
     * Splash values parsed by showSplash from splashData; the click listener reads them later, so
     * they must stay as fields rather than locals.
     */
    String splashMessage = "", splashType = "", splashUrl = "", splashFragment = "";
    String splashImage = "";
    String splashButton = "";
    String splashDiscount = "0";
    boolean stateFlag = false;

    /**
     * Builds a custom share chooser: every activity that accepts text/plain ACTION_SEND becomes a
     * LabeledIntent aimed at that component, with ordering rules applied, and the first entry is
     * used as the chooser's main intent while the rest go into EXTRA_INITIAL_INTENTS. With no
     * matching apps, intentList.get(0) throws and the catch simply logs it, so nothing opens.
     */
    public static void shareText(Context context, String text) {

        try {
            Resources res = context.getResources();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            PackageManager packageManager = context.getPackageManager();
            // Resolved activities drive the loop; each one gets its own explicit Intent so per-app
            // MIME types and extras can differ.
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);

            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // Packages whose name contains any of these three substrings are left out of the
                // chooser entirely.
                if (packageName.contains("riatech") || packageName.contains("translate") || packageName.contains("nfc")) {

                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                        intent.setType("message/rfc822");
                    } else {
                        try {
                            intent.setType("text/plain");
                        } catch (Exception e) {
                            intent.setType("text/plain");
                            e.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }

                    // Bluetooth targets are always inserted at index 0, so the last Bluetooth
                    // entry found becomes the chooser's main intent.
                    if (packageName.contains("bluetooth")) {
                        intentList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                    } else {
                        // Messaging apps go to index 1, just behind the front entry; the size
                        // check is required because add(1, …) on an empty list would throw
                        // IndexOutOfBoundsException. Example: resolved order mail, bluetooth, chat
                        // gives [mail], then [bt, mail], then [bt, chat, mail].
                        if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                            intentList.add(1, new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                        } else {
                            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
                        }
                    }
                }
            }


            // convert intentList to array
            Intent openInChooser = Intent.createChooser(intentList.get(0), res.getString(R.string.share_with_friends));

            // The front entry is already the chooser's main intent, so it is removed before the
            // rest become the initial intents; otherwise it would appear twice. In the example
            // above the extras become [chat, mail].
            intentList.remove(0);

            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends plain text to one app by package name; the special value "share" opens a generic
     * chooser instead. If the package is not installed, startActivity throws
     * ActivityNotFoundException, which is logged and nothing opens.
     */
    public static void shareToPackage(Context activity, String packageName, String message)
    {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            try {
                if (packageName.equals("share")) {
                    activity.startActivity(Intent.createChooser(sendIntent, "Share Lune"));
                } else {
                    // The read-URI grant flag travels with the intent, though the payload is only
                    // EXTRA_TEXT.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setPackage(packageName);
                    activity.startActivity(sendIntent);
                }
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Opens a URL in whatever handles ACTION_VIEW, except URLs carrying the app's own custom
     * scheme, which are silently ignored so they never loop back through a browser.
     */
    public static void openUrl(String url, Context c)
    {
        if(!url.contains("nailartrstream://app")) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK is needed because c may be a non-activity context, where
                // startActivity without it throws.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Maps a short app name from a share deep link to a fixed package and sends content there
     * through shareToPackage; "all" and any unknown name fall back to the full chooser in
     * shareText. After dispatch a Referral event is tracked with the name, even if the target app
     * is missing.
     */
    public static void shareVia(Context c, String appName, String content){
        try {
            switch (appName) {
                case "whatsapp":
                    shareToPackage(c,"com.whatsapp",content);
                    break;
                case "facebook":
                    shareToPackage(c,"com.facebook.katana",content);
                    break;
                case "messenger":
                    shareToPackage(c,"com.facebook.orca",content);
                    break;
                case "instagram":
                    shareToPackage(c,"com.instagram.android",content);
                    break;
                case "wechat":
                    shareToPackage(c,"com.tencent.mm",content);
                    break;
                case "line":
                    shareToPackage(c,"jp.naver.line.android",content);
                    break;
                case "telegram":
                    shareToPackage(c,"org.telegram.messenger",content);
                    break;
                case "viber":
                    shareToPackage(c,"com.viber.voip",content);
                    break;
                case "imo":
                    shareToPackage(c,"com.imo.android.imoim",content);
                    break;
                case "snapchat":
                    shareToPackage(c,"com.snapchat.android",content);
                    break;
                case "hangout":
                    shareToPackage(c, "com.google.android.talk",content);
                    break;
                case "skype":
                    shareToPackage(c,"com.skype.raider",content);
                    break;
                case "BBM":
                    shareToPackage(c,"com.bbm",content);
                    break;
                case "tumbler":
                    shareToPackage(c,"com.tumblr",content);
                    break;
                case "twitter":
                    shareToPackage(c,"com.twitter.android",content);
                    break;
                case "kick":
                    shareToPackage(c,"kik.android",content);
                    break;
                case "pinterest":
                    shareToPackage(c,"com.pinterest",content);
                    break;
                case "vk":
                    shareToPackage(c,"com.vkontakte.android",content);
                    break;
                case "flicker":
                    shareToPackage(c,"com.yahoo.mobile.client.android.flickr",content);
                    break;
                case "plus":
                    shareToPackage(c,"com.google.android.apps.plus",content);
                    break;
                case "gmail":
                    shareToPackage(c,"com.google.android.gm",content);
                    break;
                case "all":
                    shareText(c,content);
                    break;
                default:
                    shareText(c,content);
                    break;
            }

            try {
                com.ixnonor.beautyvideos.AppConfig.track("Referral","User shared referal url",appName,false);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new interstitial for non-premium users only, and only when none is loading or
     * already loaded, so repeated calls from showInterstitial and onAdClosed never stack requests.
     * If adInterstitial is still null the call throws and is logged.
     */
    private void loadInterstitial() {
        if (!com.ixnonor.beautyvideos.AppConfig.premiumUser) {
            try {
                if (!adInterstitial.isLoading() && !adInterstitial.isLoaded()) {

                    Bundle extras = new Bundle();
                    // This rating extra is only attached in the branch below, for packages whose
                    // name contains "kids", through AdMobAdapter network extras.
                    extras.putString("max_ad_content_rating", "PG");
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest;
                    // Both branches mark the request for child-directed treatment and register the
                    // same fixed test device IDs; they differ only in the content-rating extra.
                    if (!getPackageName().contains("kids")) {
                        adRequestBuilder
                                .tagForChildDirectedTreatment(true)
                                .addTestDevice(
                                        "D4B7493AB45617EEDF469A72154DE634").addTestDevice(
                                "4A4C3AE335A745AD3483CDA1D6B65E37").addTestDevice(
                                "B81F19DC129E4EC818816A62860518E5").addTestDevice(
                                "ED41449328AFB68C61C1AE003FDAA8F7").addTestDevice(
                                "F11DD8CFB079E2679CC1C904F753CDC5").addTestDevice(
                                "BA47E88F3C68F1F8FFAAEEAF844B2189").addTestDevice(
                                "2674F4EAC1AD464966082752D356F693");
                        adRequest = adRequestBuilder.build();
                    } else {
                        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras).tagForChildDirectedTreatment(true).addTestDevice(
                                "D4B7493AB45617EEDF469A72154DE634").addTestDevice(
                                "4A4C3AE335A745AD3483CDA1D6B65E37").addTestDevice(
                                "B81F19DC129E4EC818816A62860518E5").addTestDevice(
                                "ED41449328AFB68C61C1AE003FDAA8F7").addTestDevice(
                                "F11DD8CFB079E2679CC1C904F753CDC5").addTestDevice(
                                "BA47E88F3C68F1F8FFAAEEAF844B2189").addTestDevice(
                                "2674F4EAC1AD464966082752D356F693");
                        adRequest = adRequestBuilder.build();
                    }
                    adInterstitial.loadAd(adRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Registers two notification channels on Android O and later; earlier versions skip both
     * blocks. Creating a channel whose ID already exists does not create a duplicate, so calling
     * this on every launch is harmless.
     */
    private void createNotificationChannels() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("BeautyTips", "Tips and Suggestions", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Weekely Tips");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);

            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        // Separate try so a failure creating the first channel does not prevent this one.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("All other notifications");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds premium status from the owned-items bundle returned by billingService.a. With
     * RESPONSE_CODE 0, every returned item marks the user premium and persists "premiumapp", while
     * an empty list clears both. The three lists are read as parallel by index; any exception,
     * including a null billingService, ends in the silent catch and leaves premium state as it was
     * at that moment.
     */
    private void restorePurchases() {
        try {
            Bundle ownedItems = billingService.a(3, getPackageName(), "inapp", (String) null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {

                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                boolean premium = false;
                // Example: one owned item whose SKU contains "premium" shows the welcome-back
                // dialog once (only if the user was not premium yet), then sets and persists the
                // flag; a second item would just repeat the flag writes and tracking.
                for (int i = 0; i < purchaseDataList.size(); ++i) {

                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    if (sku != null && !sku.isEmpty() && sku.contains("premium")) {
                        //if there is a valid subscription
                        try {
                            if (!com.ixnonor.beautyvideos.AppConfig.premiumUser) {
                                com.ixnonor.beautyvideos.AppConfig.premiumUser = true;
                                // Non-cancelable so the user must press OK, which restarts this
                                // activity with CLEAR_TOP and NEW_TASK; the new instance reads
                                // "premiumapp" before super.onCreate and applies the premium
                                // theme.
                                new android.app.AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.welcome_premium_back).setMessage(R.string.welcome_premium_message).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("target", "none");
                                            finish();
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create().show();
                            }
                            com.ixnonor.beautyvideos.AppConfig.premiumUser = true;
                            prefs.edit().putBoolean("premiumapp", true).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // any owned in-app item marks the user as premium
                    try {
                        com.ixnonor.beautyvideos.AppConfig.premiumUser = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        com.ixnonor.beautyvideos.AppConfig.track("Premium user open the app", com.ixnonor.beautyvideos.AppConfig.currency, "PREMIUM", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    premium = true;
                }
                // Only reached when RESPONSE_CODE was 0 and no items were returned; clearing the
                // stored flag makes the next launch use the normal theme.
                if(!premium)
                {
                    com.ixnonor.beautyvideos.AppConfig.premiumUser = false;
                    prefs.edit().putBoolean("premiumapp", false).apply();
                    try {
                        analytics.setUserProperty("premiumUser", "true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a new Typeface from the asset on every call, with no caching, so each dialog build
     * loads the font again.
     */
    public Typeface getRobotoTypeface(Context mContext) {
        return Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Launches the purchase flow: the bundle returned by billingService.a must contain a
     * BUY_INTENT PendingIntent, which is started with request code 1001 so onActivityResult can
     * recognise the result. A null billingService or a missing BUY_INTENT throws and is only
     * logged, so no purchase screen appears.
     */
    void startPurchase(String sku) {
        try {
            Bundle buyIntentBundle = billingService.a(3, getPackageName(),
                    sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes an app link: known prefixes are first rewritten to one host form, then the path after
     * it picks a fragment, a new MainActivity, a share, the store page or a back press. Each
     * handled route returns early; the openurlexternally route and any link without a known path
     * fall through to openUrl. Malformed routes throw, and the outer catch makes them a silent
     * no-op.
     */
    public void handleDeepLink(String deeplink, String from, Context c) {
        try {
            if (deeplink.contains("http://thecookbk.com/")) {
                deeplink = deeplink.replace("http://thecookbk.com/", "nailartrstream.in");
            }

            // The custom scheme is rewritten to the same host form as the web prefix, so both
            // kinds of link match the single set of contains checks below.
            if (deeplink.contains("nailartrstream://app")) {
                deeplink = deeplink.replace("nailartrstream://app", "nailartrstream.in");
            }
            String catDisplayName = from;
            try {
                if(deeplink.contains("catdisplayname=")) {
                    // Everything after the marker is URL-decoded into the title, including any
                    // later query parameters. Example: "...?catdisplayname=Bridal%20Looks" gives
                    // "Bridal Looks"; without the marker the caller's from value is used.
                    catDisplayName = URLDecoder.decode(deeplink.split("catdisplayname=")[1]);
                }
            } catch(Exception e)
            {
                e.printStackTrace();
            }
            try {
                com.ixnonor.beautyvideos.AppConfig.track("Deeplink", deeplink, com.ixnonor.beautyvideos.AppConfig.currency, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (deeplink.contains("nailartrstream.in")) {
                String[] url_params = null;

                if (deeplink.contains("nailartrstream.in/referralurl/")) {
                    // The pattern split leaves the target URL in element 1; with no element 1 the
                    // route throws and the outer catch drops the link.
                    url_params = DeepLinkPatterns.REFERRAL_PATTERN.split(deeplink);
                    if (url_params != null && url_params.length > 1) {
                        String referralUrl = url_params[1];

                        // Webview routes start a fresh MainActivity whose onCreate reads the
                        // "fragment" extra and hands the "args" bundle to WebViewFragment.
                        Intent i = new Intent(c, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", referralUrl);
                        try {
                            b.putString("title", c.getString(R.string.referFriendsTitle));
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        // A literal "#noparams" in the target URL stores params=false in the
                        // bundle; any other URL stores true.
                        if (url_params[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }
                        b.putBoolean("referal",true);
                        // This second put replaces the earlier "title", so the page title is the
                        // decoded display name or, when that is null or empty,
                        // AppConfig.defaultTitle.
                        b.putString("title", (catDisplayName == null || catDisplayName.isEmpty()) ? com.ixnonor.beautyvideos.AppConfig.defaultTitle : catDisplayName);
                        i.putExtra("args", b);

                        c.startActivity(i);
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if(deeplink.contains("nailartrstream.in/share/"))
                {
                    url_params = DeepLinkPatterns.SHARE_PATTERN.split(deeplink);
                    if (url_params != null && url_params.length > 1) {
                        String type = "";
                        // The remainder must be "type/content": e.g. "whatsapp/Check this out"
                        // gives type "whatsapp" and content "Check this out". replace removes
                        // every "type/" occurrence, and with no slash nothing is shared though the
                        // route still returns.
                        String[] oneMoreSplit = url_params[1].split("/");
                        if (oneMoreSplit != null && oneMoreSplit.length > 1) {
                            type = oneMoreSplit[0];
                            String temp = url_params[1];
                            temp = temp.replace(type + "/","");

                            shareVia(c, type, temp);
                        }
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("nailartrstream.in/category/")) {
                    url_params = DeepLinkPatterns.CATEGORY_PATTERN.split(deeplink);
                    if (url_params != null && url_params.length > 1) {
                        String cat = "";
                        // split drops trailing empty strings, so a category opens only when
                        // another non-empty segment follows it: "lips/all" opens "lips", while
                        // "lips" or "lips/" open nothing. The same rule applies to the article
                        // route below.
                        String[] oneMoreSplit = url_params[1].split("/");
                        if (oneMoreSplit != null && oneMoreSplit.length > 1) {
                            cat = oneMoreSplit[0];
                            // noHistory is true, so the category replaces the current screen
                            // without a back-stack entry.
                            openCategory(cat, cat, false, true);
                        }
                        return;
                    } else {
                        throw new Exception();
                    }
                }

                else if (deeplink.contains("nailartrstream.in/article/")) {
                    url_params = DeepLinkPatterns.ARTICLE_PATTERN.split(deeplink);
                    if (url_params != null && url_params.length > 1) {
                        String articleId = "";
                        String[] oneMoreSplit = url_params[1].split("/");
                        if (oneMoreSplit != null && oneMoreSplit.length > 1) {
                            articleId = oneMoreSplit[0];
                            openArticle(articleId, false);
                        }
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("nailartrstream.in/articles")) {
                    try {
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (deeplink.contains("nailartrstream.in/buypremium") || deeplink.contains("nailartrstream.in/premium")) {
                    try {
                        showPremiumDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                else if (deeplink.contains("nailartrstream.in/openurl/")) { // OPEN_URL_PATTERN
                    url_params = DeepLinkPatterns.OPEN_URL_PATTERN.split(deeplink);
                    if (url_params != null && url_params.length > 1) {
                        Intent i = new Intent(c, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", url_params[1]);
                        if (url_params[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }
                        b.putString("title", (catDisplayName == null || catDisplayName.isEmpty()) ? com.ixnonor.beautyvideos.AppConfig.defaultTitle : catDisplayName);
                        i.putExtra("args", b);

                        c.startActivity(i);
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("nailartrstream.in/openurl2/")) {
                    url_params = DeepLinkPatterns.OPEN_URL2_PATTERN.split(deeplink);
                    if (url_params != null && url_params.length > 1) {
                        Intent i = new Intent(c, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", url_params[1]);
                        if (url_params[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }
                        b.putString("title", (catDisplayName == null || catDisplayName.isEmpty()) ? com.ixnonor.beautyvideos.AppConfig.defaultTitle : catDisplayName);
                        i.putExtra("args", b);

                        c.startActivity(i);
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("nailartrstream.in/openurlexternally/")) {
                    // Instead of returning, this rewrites deeplink to the captured target so the
                    // openUrl call after the if-chain opens it externally.
                    url_params = DeepLinkPatterns.OPEN_URL_EXTERNAL_PATTERN.split(deeplink);

                    if (url_params != null && url_params.length > 1) {
                        deeplink = url_params[1];
                    } else {
                        throw new Exception();
                    }
                } else if (deeplink.contains("nailartrstream.in/review")) {
                    Intent intent = null;

                    try {
                        // The toast is shown before startActivity; if no store app handles the
                        // market URI, the start fails silently after the toast.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName()));
                        Toast.makeText(c, c.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        c.startActivity(intent);
                    } catch (Exception e) {
                    }
                    return;
                } else if (deeplink.contains("nailartrstream.in/feedback")) {

                    // Feedback opens the webview with an empty URL and feedback=true in the
                    // bundle.
                    Intent i = new Intent(c, MainActivity.class);
                    i.putExtra("fragment", "webview");
                    Bundle b = new Bundle();
                    b.putBoolean("feedback", true);
                    b.putString("url", "");
                    b.putString("title", "Feedback");
                    i.putExtra("args", b);

                    c.startActivity(i);
                    return;
                } else if (deeplink.contains("nailartrstream.in/goback")) {

                    try {
                        // Only works when c is an Activity; any other context throws
                        // ClassCastException, which is logged.
                        Activity a = (Activity) c;
                        a.onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

            }

            // Reached by the external-URL route and by any link that matched no route, including
            // ones without the app host.
            openUrl(deeplink, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens NailArtFragment for an effect with a back-stack entry, showing an interstitial when
     * openCount is 1 or a multiple of 3. Example: opens 1, 3 and 6 try an ad, 2, 4 and 5 do not.
     * When no ad is loaded, showInterstitial starts a load instead, so a later qualifying open can
     * show it.
     */
    public void openEffect(String codeStr, String nameStr, com.ixnonor.beautyvideos.model.EffectObject effectObject) {
        try {

            try {
                if (openCount == 1 || openCount % 3 == 0) {
                    showInterstitial();
                }
                openCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Create new fragment and transaction
            NailArtFragment i = new NailArtFragment();
            Bundle args = new Bundle();
            args.putString("code", codeStr);
            args.putString("name", nameStr);
            args.putString("sliding", "true");
            // effectObject goes into the arguments as Serializable, so its type must implement
            // Serializable or the bundle cannot be saved with the fragment.
            args.putSerializable("effectObject", effectObject);
            i.setArguments(args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_switch, i, "june effects");
            ft.addToBackStack("june effects");
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            com.ixnonor.beautyvideos.AppConfig.track("Category page opened", codeStr, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens CategoryVideosFragment for a category or, with tag=true, a tag, after an ad or premium
     * check. When categoryOpenCount is 0 or even and an ad is loaded, it is shown and the commit
     * waits 1000 ms; otherwise there is a one-in-two chance of the premium dialog and a 500 ms
     * wait. Example: calls 1, 3 and 5 try the ad, calls 2 and 4 only roll for the dialog.
     */
    public void openCategory(final String codeStr, final String nameStr, final boolean tag, final boolean noHistory) {
        int delay = 500;
        try {

            try {
                if (categoryOpenCount == 0 || categoryOpenCount % 2 == 0) {
                    // With adInterstitial still null this throws, which skips the counter
                    // increment below, so the next call sees the same count.
                    if(adInterstitial.isLoaded())
                    {
                        showInterstitial();
                        delay = 1000;
                    } else {
                        try {
                            if(new Random().nextInt(2) == 1) {
                                showPremiumDialog();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        if(new Random().nextInt(2) == 1) {
                            showPremiumDialog();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }


                categoryOpenCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The fragment is committed from a delayed Handler post, so the transaction lands
            // behind the ad; if the activity has saved its state by then, commit throws and the
            // catch logs it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {

                        CategoryVideosFragment i = new CategoryVideosFragment();
                        Bundle args = new Bundle();
                        Log.e("opencat",codeStr+" "+nameStr+" "+tag);
                        args.putString("code", codeStr);
                        args.putString("name", nameStr);
                        args.putString("sliding", "true");
                        args.putBoolean("tag", tag);
                        i.setArguments(args);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_switch, i, "june effects");
                        // noHistory callers (deep links, launch extras) replace the screen without
                        // a back-stack entry, so back goes to whatever was below rather than to
                        // the previous screen.
                        if (!noHistory)
                            ft.addToBackStack("june effects");
                        ft.commit();


                        try {
                            com.ixnonor.beautyvideos.AppConfig.track("Video page opened", codeStr, "category page", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens ArticleFragment for an ID; an empty ID is what the article-list routes pass. noHistory
     * callers (launch links) never get an ad, only a one-in-two chance of the premium dialog, and
     * a 300 ms delay; other callers see a loaded interstitial with a 1000 ms delay, or the same
     * dialog roll.
     */
    public void openArticle(final String articleId, final boolean noHistory) {
        try {
            int timer = 300;
            if(noHistory) {
                try {
                    if (new Random().nextInt(2) == 1) {
                        showPremiumDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(adInterstitial.isLoaded())
            {
                showInterstitial();
                timer = 1000;
            } else {
                try {
                    if(new Random().nextInt(2) == 1) {
                        showPremiumDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Delayed so the fragment replacement happens after the ad or dialog is up; a commit
            // after the state is saved throws and is logged.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        ArticleFragment i = new ArticleFragment();
                        Bundle args = new Bundle();

                        args.putString("id", articleId);
                        i.setArguments(args);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_switch, i, "june effects");
                        if (!noHistory)
                            ft.addToBackStack("june effects");
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, timer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tracking runs even if the fragment commit later fails, since the commit happens
        // asynchronously.
        try {
            com.ixnonor.beautyvideos.AppConfig.track("Article page opened", articleId, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a promotion dialog from splashData if its message has not been clicked before or it is
     * marked unlimited. The dialog is shown only once its image finishes loading, so a failed
     * image means no dialog. Clicking the image or button records the message in the messageSplash
     * preference; closing does not, so a closed splash appears again next time.
     */
    public void showSplash() {
        try {
            if (this.splashData == null) {
                return;
            }

            Boolean showSplash = false;

            try {
                prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObject jobj = this.splashData;

            // A missing key makes get() return null and getAsString throw, which jumps to the
            // outer catch and skips setting splashShown.
            splashMessage = jobj.get("message").getAsString();

            splashImage = jobj.get("image").getAsString();

            splashButton = jobj.get("button").getAsString();

            splashDiscount = "0";

            splashType = jobj.get("type").getAsString();
            // Only "url" and "inapp" types need an extra field; "display" and other values keep
            // the previous splashUrl and splashFragment.
            if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                if (splashType.toLowerCase().equals("url")) {
                    splashUrl = jobj.get("url").getAsString();
                } else if (splashType.toLowerCase().equals("inapp")) {
                    splashFragment = jobj.get("fragment").getAsString();
                }
            }
            try {
                unlimitedFlag = jobj.get("unlimited").getAsString();
            } catch (Exception e) {
                try {
                    unlimitedFlag = "false";
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            try {
                // Seen messages are stored as one " | "-joined string and matched with contains.
                // Example: stored "empty | Sale" hides "Sale", and also hides any message that is
                // a substring of it, such as "Sal".
                if (!prefs.getString("messageSplash", "empty").contains(splashMessage)) {
                    showSplash = true;

                    try {
                        Log.e("Splash stored", prefs.getString("messageSplash", "empty"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (unlimitedFlag != null && unlimitedFlag.equals("true"))
                        showSplash = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (showSplash) {
                    final Dialog dialog = new Dialog(this);
                    dialog.setCancelable(true);
                    try {
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialog.setContentView(R.layout.flash_dialog);
                    ImageView splashImageview = (ImageView) dialog.findViewById(R.id.flashButton);
                    ImageView splash = (ImageView) dialog.findViewById(R.id.imageFlash);
                    TextView splashText = (TextView) dialog.findViewById(R.id.textFlash);
                    TextView btnText = (TextView) dialog.findViewById(R.id.buttonText);

                    // The font is set here and then set again from getRobotoTypeface below, so the
                    // font asset is loaded three times for this dialog.
                    splashText.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                    splashText.setText(splashMessage);
                    btnText.setText(splashButton);

                    try {
                        btnText.setTypeface(getRobotoTypeface(getApplicationContext()));
                        splashText.setTypeface(getRobotoTypeface(getApplicationContext()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is shown from onLoadingComplete, which keeps the dialog from
                    // appearing with a blank image; failed or cancelled loads leave it hidden.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(splashImage, splash,
                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                                    try {
                                        dialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        com.ixnonor.beautyvideos.AppConfig.track("Splash dialog shown", splashMessage, "AppVersion: " + appConfig.versionName, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                              com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                    ImageView close = (ImageView) dialog.findViewById(R.id.flashClose);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                com.ixnonor.beautyvideos.AppConfig.track("Splash dialog Cancelled", splashMessage, "AppVersion: " + appConfig.versionName, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    View.OnClickListener onFlash = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Appending the message makes the contains check above hide this
                                // splash on later launches, unless it is marked unlimited.
                                prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + splashMessage).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                try {
                                    com.ixnonor.beautyvideos.AppConfig.track("Splash dialog clicked", splashMessage, "AppVersion: " + appConfig.versionName, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                    if (splashType.toLowerCase().equals("display")) {
                                        dialog.cancel();
                                    } else if (splashType.toLowerCase().equals("url")) {
                                        // open url
                                        if (splashUrl != null && !splashUrl.isEmpty()) {
                                            try {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                browserIntent.setData(Uri.parse(splashUrl));
                                                startActivity(browserIntent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        dialog.cancel();
                                    } else if (splashType.toLowerCase().equals("inapp")) {
                                        // handle inapp
                                        if (splashFragment != null && !splashFragment.isEmpty()) {
                                            // Links using this other scheme prefix are rewritten
                                            // to the host form so handleDeepLink can route them;
                                            // other strings are ignored and the dialog just
                                            // closes.
                                            if (splashFragment.contains("may://app")) {
                                                splashFragment = splashFragment.replace("may://app", "nailartrstream.in");
                                            }
                                            if (splashFragment.contains("nailartrstream.in")) {
                                                handleDeepLink(splashFragment, "", MainActivity.this);
                                            }
                                            try {
                                                dialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                dialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    splash.setOnClickListener(onFlash);
                    splashImageview.setOnClickListener(onFlash);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            this.splashShown = true;
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a loaded ad was actually shown. Otherwise it starts a load and
     * returns false, so callers can fall back to something else; premium users always get false
     * and no load is started.
     */
    public boolean showInterstitial() {
        if (!com.ixnonor.beautyvideos.AppConfig.premiumUser) {
            try {
                if (adInterstitial != null && adInterstitial.isLoaded()) {
                    adInterstitial.show();
                    return true;
                } else {
                    loadInterstitial();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Non-cancelable confirmation: Exit calls onBackPressed, which from the home screen reaches
     * super.onBackPressed because effectBackHandled is already true, and Cancel just dismisses.
     */
    public void showExitDialog()
    {
        try {
            new android.app.AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.sure_to_exit).setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).create().show();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of the purchase started with request code 1001. On RESULT_OK the purchase
     * JSON must contain productId and purchaseToken, or getString throws and nothing is granted;
     * orderId and purchaseState default to "unknown". A successful parse grants and persists
     * premium, shows the restart dialog and logs analytics. A cancelled flow can deliver a null
     * data intent, which throws on the first getIntExtra and is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            try {

                String token = "";
                // Defaults to 0 when the extra is missing, so an absent code is recorded as 0.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseDataList = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signatureList = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == Activity.RESULT_OK) {

                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(purchaseDataList);
                        String sku = jo.getString("productId");
                        String purchaseToken = jo.getString("purchaseToken");
                        String orderId = "unknown";
                        try {
                            orderId = jo.getString("orderId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String purchaseState = "unknown";
                        try {
                            purchaseState = jo.getString("purchaseState");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Each value is URL-encoded with the single-argument
                            // URLEncoder.encode, which uses the platform default charset.
                            token = "?type=premium&subsciptionid=" + URLEncoder.encode(sku) + "&purchasetoken=" + URLEncoder.encode(purchaseToken) + "&purchaseState=" + URLEncoder.encode(purchaseState) + "&orderId=" + URLEncoder.encode(orderId);
                            try {
                                token = token + "&responsecode=" + URLEncoder.encode(String.valueOf(responseCode));
                                token = token + "&signature=" + URLEncoder.encode(signatureList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            com.ixnonor.beautyvideos.AppConfig.premiumUser = true;
                            prefs.edit().putBoolean("premiumapp", true).apply();
                            new android.app.AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle(R.string.welcome_premium2).setMessage(R.string.welcome_premium_message).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("target", "none");
                                        finish();
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create().show();

                            try {
                                com.ixnonor.beautyvideos.AppConfig.track("User purchased premium", sku, com.ixnonor.beautyvideos.AppConfig.currency, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Bundle bundle = new Bundle();

                                bundle.putString("product_id", sku);
                                // Price starts at 0 and keeps it when AppConfig.premiumPrice is
                                // not a plain integer; a formatted price such as "$1.99" throws
                                // NumberFormatException, so value and price are both logged as 0.
                                Long premiumPrice = 0L;

                                try {
                                    bundle.putString("product_name", "monthly premium cookbook");
                                    premiumPrice = Long.valueOf(com.ixnonor.beautyvideos.AppConfig.premiumPrice);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                bundle.putLong("value", premiumPrice);
                                bundle.putLong("price", premiumPrice);
                                bundle.putString("currency", com.ixnonor.beautyvideos.AppConfig.currency);

                                bundle.putInt("quantity", 1);

                                analytics.logEvent("iap", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Priority order: close an open search, then home-screen handling, then article handling, then
     * the rest. Home and article branches may show an interstitial and return early; onAdClosed
     * then finishes the sequence using backAdPending or exitAdShown.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            } else if (f instanceof SlidingFragment) {
                // first back press on the home screen shows an ad or the exit dialog
                if (!effectBackHandled) {
                    effectBackHandled = true;
                    // The ad path needs AppConfig.adFlag to be exactly "true" and an ad already
                    // loaded; otherwise the exit dialog appears immediately.
                    if (com.ixnonor.beautyvideos.AppConfig.adFlag != null && com.ixnonor.beautyvideos.AppConfig.adFlag.equals("true") && (adInterstitial != null && adInterstitial.isLoaded())) {
                        backAdPending = true;
                        adInterstitial.show();
                        return;
                    } else {
                        showExitDialog();
                    }
                } else {
                    super.onBackPressed();
                }
            } else if (f instanceof ArticleFragment) {
                // Leaving an article also marks the home back press as handled, so the next back
                // press on the home screen exits without ad or dialog.
                effectBackHandled = true;
                // Example: first back on an article with a loaded ad shows it and returns; closing
                // the ad calls onBackPressed while exitAdShown is still true, so this check fails
                // and the article is popped; then onAdClosed resets the flag.
                if (!exitAdShown && com.ixnonor.beautyvideos.AppConfig.adFlag != null && com.ixnonor.beautyvideos.AppConfig.adFlag.equals("true") && (adInterstitial != null && adInterstitial.isLoaded())) {
                    exitAdShown = true;
                    adInterstitial.show();
                    return;
                }
                super.onBackPressed();
            } else {
                // When a screen with no back-stack entry is left (for example a deep-linked
                // category opened with noHistory), the home fragment replaces it instead of
                // closing the app, once per instance and not for "nailart" packages.
                if(!slidingShown && getSupportFragmentManager().getBackStackEntryCount()==0 && !packageName.contains("nailart")) {
                    slidingShown = true;
                    Bundle args = new Bundle();
                    args.putString("sliding", "false");
                    Fragment i;
                    if(packageName.contains("nailart")) {
                        i = new NailArtFragment();
                    } else {
                        i = new SlidingFragment();
                    }
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_switch, i, "sliding Fragment");
                    ft.commit();


                } else {
                    super.onBackPressed();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The premium theme has to be applied before super.onCreate and setContentView,
            // because views already inflated would keep the old theme.
            boolean premium = getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false);
            if (premium) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fragmented);
        packageName = getPackageName();

        try {
            if(getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }

            Log.e("Link",deepLink);

            if(getIntent().hasExtra("notifyID")) {
                Log.e("notifyID",getIntent().getStringExtra("notifyID"));
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        String startTag = "";
        try {
            // A "tag" extra selects the tag case of the start switch below, unless a category from
            // the deep link takes priority.
            if(getIntent().hasExtra("tag")) {
                startTag = getIntent().getStringExtra("tag");
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // Binding completes later on the main thread, after onCreate returns; only then does
            // billingConnection run and start the price and purchase chain.
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            searchView = (MaterialSearchView) findViewById(R.id.search_view);
            searchView.setSuggestionIcon(getResources().getDrawable(R.drawable.baseline_album_black_36dp));
            // Both handlers return false so the search view keeps its default behaviour; no search
            // is run from here.
            searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

            // The action bar is hidden while the search overlay is open and shown again on close,
            // so the two never overlap.
            searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                    try {
                        getSupportActionBar().hide();
                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSearchViewClosed() {
                    try {
                        getSupportActionBar().show();
                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            createNotificationChannels();
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Registering with the activity ties the listeners to its lifecycle, so they are
            // removed when the activity stops. Example: path "/article/abc" opens article "abc";
            // "/article/" with nothing after it opens the list.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            String uniqueId = "";
                            if (pendingDynamicLinkData != null) {
                                try {
                                    deepLink = pendingDynamicLinkData.getLink();
                                    if (deepLink != null && deepLink.getPath().contains("/articles")) {
                                        openArticle("", false);
                                    } else if (deepLink != null && deepLink.getPath().contains("/article/")) {
                                        String path = deepLink.getPath();
                                        uniqueId = "";
                                        try {
                                            uniqueId = path.split("article/")[1];
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (uniqueId == null || uniqueId.isEmpty()) {
                                            openArticle("", false);
                                        } else
                                            openArticle(uniqueId, false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        // Dynamic-link failures are ignored; launch continues with the intent
                        // extras only.
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
        } catch(Exception e)
        {
            e.printStackTrace();
        }


        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays null if the application object is not AnalyticsApplication; AppConfig receives
        // whatever value results.
        com.google.android.gms.analytics.Tracker tracker = null;
        try {
            tracker = ((AnalyticsApplication)getApplication()).getDefaultTracker();
        } catch( Exception e )
        {
            e.printStackTrace();
        }

        try {
            // The bind above has not delivered onServiceConnected yet at this point, so
            // billingService is null and this call ends in its own silent catch; PriceFetchTask
            // calls it again after the service connects.
            restorePurchases();
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Created only when absent, then initialize() runs on every onCreate; if construction
            // fails, initialize throws a NullPointerException that is logged.
            if( appConfig == null ) {
                appConfig = new com.ixnonor.beautyvideos.AppConfig(this,tracker,analytics);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appConfig.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Topic subscriptions run once per install, gated by the "subscribed" preference. The
            // preference is written before the topicId subscription, so if that last call throws
            // it is not retried on later launches.
            if (!prefs.getBoolean("subscribed", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(this.getPackageName());
                // The country topic is "sim_" followed by AppConfig.currency, e.g. "sim_USD".
                String countryTopic = "sim_" + com.ixnonor.beautyvideos.AppConfig.currency;
                FirebaseMessaging.getInstance().subscribeToTopic(countryTopic);

                SharedPreferences.Editor appPrefs = prefs.edit();
                appPrefs.putBoolean("subscribed", true);
                appPrefs.apply();

                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(com.ixnonor.beautyvideos.AppConfig.topicId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MobileAds.initialize(this, this.getString(R.string.google_ads_appid));
            adInterstitial = new InterstitialAd(this);
            adInterstitial.setAdUnitId(this.getString(R.string.google_inter_id));

            backAdPending = false;
            // After an ad closes: exitAdShown replays the article back press, backAdPending shows
            // the exit dialog, and otherwise the next ad is loaded. The two back-press branches do
            // not reload, so the next ad is requested only when showInterstitial or a later close
            // triggers loadInterstitial.
            adInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        Log.e("bool", exitAdShown + "");
                        if (exitAdShown) {
                            try {
                                onBackPressed();
                                exitAdShown = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!backAdPending) {
                            try {
                                loadInterstitial();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                backAdPending = false;
                                showExitDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // First ad request of the session, so a loaded ad is usually ready by the time the
            // user opens a category or presses back.
            loadInterstitial();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            com.ixnonor.beautyvideos.AppConfig.track("Main Activity","started","",true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String startFragment = null;
        try {
            startFragment = getIntent().getStringExtra("fragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( startFragment == null )
            startFragment = defaultMode;
        boolean noHistory = false;
        String startCategory = "";
        try {
            // Article links take over the screen with noHistory=true, which also skips the
            // start-fragment switch below, so the article is the only fragment committed.
            if(deepLink != null && deepLink.contains("/articles")) {
                noHistory = true;
                openArticle("", true);
            } else if(deepLink != null && deepLink.contains("/article/")) {
                noHistory = true;
                String articleId = "";
                try {
                    articleId = deepLink.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (articleId == null || articleId.isEmpty()) {
                    openArticle("", true);
                } else
                    openArticle(articleId, true);
            } else if(deepLink != null && !deepLink.isEmpty() && deepLink.contains("nailartrstream.in")) {
                if(deepLink.contains("/tags")) {
                    // Example: ".../tags/red%20nails" gives startTag "red nails"; with "/tags" but
                    // no "/tags/" the split has one element, index 1 throws and the catch keeps
                    // startTag as it was.
                    String tag = deepLink.split("/tags/")[1];
                    startTag = URLDecoder.decode(tag);
                } else if(deepLink.contains("/category")) {
                    String category = deepLink.split("/category/")[1];
                    startCategory = URLDecoder.decode(category);
                } else if(deepLink.contains("/video")) {
                    String categoryVideo = deepLink.split("/video/")[1];
                    URLDecoder.decode(categoryVideo);
                } else {
                    // Links with the app host but none of the handled paths here are routed by
                    // handleDeepLink with from set to "push", which also becomes the fallback
                    // display title.
                    handleDeepLink(deepLink,"push",this);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // A category from the deep link wins over a tag, and either one overrides any "fragment"
        // extra.
        if( startCategory != null && !startCategory.isEmpty() ) {
            startFragment = "category";
        } else if( startTag != null && !startTag.isEmpty() ) {
            startFragment = "tag";
        }

        // Skipped when an article link already committed its fragment, so the container is not
        // replaced a second time.
        if(!noHistory) {
            try {
                switch (startFragment) {
                    case "sliding": {
                        try {
                            Bundle args = new Bundle();
                            args.putString("sliding", "false");
                            Fragment i;
                            if(packageName.contains("nailart")) {
                                i = new NailArtFragment();
                            } else {
                                i = new SlidingFragment();
                            }
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_switch, i, "sliding Fragment");
                            ft.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "category": {
                        try {
                            // noHistory is true, so the category has no back-stack entry and back
                            // from it reaches the home injection in onBackPressed.
                            openCategory(startCategory, startCategory, false, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "tag": {
                        try {
                            openCategory(startTag, startTag, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Same home fragment as "sliding", with sliding=false set as the fragment's
                    // arguments.
                    case "home": {
                        try {
                                Bundle args = new Bundle();
                                args.putString("sliding", "false");
                            Fragment i;
                            if(packageName.contains("nailart")) {
                                i = new NailArtFragment();
                            } else {
                                i = new SlidingFragment();
                            }
                                i.setArguments(args);
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.fragment_switch, i, "sliding Fragment");
                                ft.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "share": {
                        try {
                            Bundle args = new Bundle();
                            // ShareFragment receives the launch intent's "uri" extra unchanged;
                            // null is passed through if the extra is absent.
                            args.putString("uri", getIntent().getStringExtra("uri"));
                            Fragment i = new ShareFragment();
                            i.setArguments(args);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_switch, i, "Home Fragment");
                            ft.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "webview": {
                        try {
                            // The args bundle is the one built by handleDeepLink's webview routes
                            // (url, params, title and, for some routes, referral or feedback
                            // flags).
                            Bundle args = getIntent().getBundleExtra("args");
                            Fragment i = new WebViewFragment();
                            i.setArguments(args);
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_switch, i, "Home Fragment");
                            ft.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "about": {
                        try {
                            Fragment i = new AboutFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_switch, i, "about Fragment");
                            ft.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Unknown fragment names commit nothing, leaving the container empty until
                    // another fragment is opened.
                    default:
                        break;
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        try {
            // Runs once per instance; doInBackground builds the request URL and onPostExecute
            // starts the network fetch.
            if (!splashTaskStarted) {
                new MainActivity.SplashFetchTask().execute();
                splashTaskStarted = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item hidden here stays hidden, since this method is the only place in this class
        // that touches the menu.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        try {
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // Resetting the flag lets a new instance start its own splash fetch.
            destroyed = true;
            splashTaskStarted = false;
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            // appConfig is null if its construction failed in onCreate; the resulting exception is
            // logged and teardown continues.
            appConfig.eventQueue.shutdown();
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Static state on NailArtFragment is reset to 1 so the next activity instance starts
            // its effect loading from that state.
            NailArtFragment.loadState = 1;
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
        try {
            // Unbinds only while billingService is non-null, i.e. after a connection was made and
            // not since lost.
            if (billingService != null) unbindService(billingConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==android.R.id.home){
            onBackPressed();
            return true;
        }

        // Favourites open as a category with a back-stack entry; showPremiumDialog is then called
        // directly, in addition to openCategory's own one-in-two chance of it.
        if (id == R.id.favs) {
            try {
                openCategory("favourites","favourites",false,false);
                showPremiumDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (id == R.id.action_search) {
            try {
                // The search screen replaces the current one without a back-stack entry, so back
                // from it is handled by onBackPressed's last branch.
                Fragment i = new SearchFragment();
                Bundle args = new Bundle();

                i.setArguments(args);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_switch, i, "june effects");
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        try {
            // The "showPremium" preference is a one-shot request: it is cleared before
            // startPurchase so the flow is not relaunched on every resume. Example: set to true
            // elsewhere, the next resume opens the purchase screen once.
            if (prefs.getBoolean("showPremium", false)==true) {
                prefs.edit().putBoolean("showPremium", false).apply();
                startPurchase(com.ixnonor.beautyvideos.AppConfig.premiumSku);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the upgrade dialog to non-premium users, with the store price and a struck-through
     * "before" price computed as a fixed 50% discount. It is displayed only when
     * AppConfig.premiumPrice is known and not "0"; a missing or non-numeric premiumPriceMicros
     * throws before that, so the dialog never appears. Clicks start the purchase but do not
     * dismiss the dialog.
     */
    public void showPremiumDialog() {

        if (!com.ixnonor.beautyvideos.AppConfig.premiumUser) {
            try {
                com.ixnonor.beautyvideos.AppConfig.track("premium_iap","premium dialog shown"," Country- " + com.ixnonor.beautyvideos.AppConfig.currency,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // custom dialog
                final Dialog dialog = new Dialog(this);
                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                dialog.setContentView(R.layout.flash_dialog_premium);
                CardView premiumcard = (CardView) dialog.findViewById(R.id.premiumcardview);
                CardView premiumImageCard = (CardView) dialog.findViewById(R.id.premiumcardImage);
                CardView mainCard = (CardView) dialog.findViewById(R.id.maincardview);
                TextView splashText = (TextView) dialog.findViewById(R.id.textFlash);
                splashText.setTypeface(getRobotoTypeface(this));
                TextView splashText2 = (TextView) dialog.findViewById(R.id.textFlash2);
                splashText2.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Light.ttf"));
                TextView premiumTitle = (TextView) dialog.findViewById(R.id.textView);
                premiumTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf"));
                premiumTitle.setText("Get "+getString(R.string.app_name_new)+" Gold");

                TextView topTextOffer1 = (TextView) dialog.findViewById(R.id.topchiptext);
                topTextOffer1.setTypeface(getRobotoTypeface(this));


                TextView pricetext = (TextView) dialog.findViewById(R.id.textPrice);
                pricetext.setTypeface(Typeface.createFromAsset(getAssets(),"Roboto-Black_2.ttf"));

                TextView offpricetext = (TextView) dialog.findViewById(R.id.textPriceOFF);
                offpricetext.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                offpricetext.setPaintFlags(offpricetext.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView offpercentage = (TextView) dialog.findViewById(R.id.textPriceOFFpercentage);
                offpercentage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));


                float actualPrice, discountedPrice;
                float discountPercentage = 0;

                pricetext.setText(com.ixnonor.beautyvideos.AppConfig.premiumPrice);



                // Micros are millionths of the currency unit: "1990000" gives 1.99.
                actualPrice = (float) Float.parseFloat(com.ixnonor.beautyvideos.AppConfig.premiumPriceMicros)/1000000;

                discountPercentage = (float) Float.parseFloat("50");

                // price before a 50% discount, shown struck through
                discountedPrice = actualPrice / ((1 - discountPercentage / 100));
                // True whenever the real price is above 0; a price of 0 makes both sides 0 and
                // hides the percentage label.
                if (discountedPrice > actualPrice) {
                    offpercentage.setText(String.format("%.0f", discountPercentage) + "% OFF");
                    // The currency symbol is taken by removing dots and digits from the store
                    // price and put before the computed old price. Example: "$1.99" gives "$",
                    // shown as "$3.98".
                    offpricetext.setText(com.ixnonor.beautyvideos.AppConfig.premiumPrice.replace(".", "").replaceAll("\\d", "") + String.format("%.2f", discountedPrice));
                } else {
                    offpercentage.setVisibility(View.GONE);

                }

                premiumcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            com.ixnonor.beautyvideos.AppConfig.track("premium_iap","buy premium from dialog"," Country- " + com.ixnonor.beautyvideos.AppConfig.currency,false);
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            startPurchase(com.ixnonor.beautyvideos.AppConfig.premiumSku);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                // The whole card and the premium card start the same purchase with the same
                // tracking label.
                mainCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            com.ixnonor.beautyvideos.AppConfig.track("premium_iap","buy premium from dialog"," Country- " + com.ixnonor.beautyvideos.AppConfig.currency,false);
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        try {
                            startPurchase(com.ixnonor.beautyvideos.AppConfig.premiumSku);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                if(com.ixnonor.beautyvideos.AppConfig.premiumPrice != null && !com.ixnonor.beautyvideos.AppConfig.premiumPrice.isEmpty() && !com.ixnonor.beautyvideos.AppConfig.premiumPrice.equals("0")) {
                    dialog.show();
                }

            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fixes the premium SKU before the price query, because PriceFetchTask and startPurchase both
     * read AppConfig.premiumSku.
     */
    public void loadPremiumPrice()
    {
        try {
            com.ixnonor.beautyvideos.AppConfig.premiumSku = "rstream_premium__iap";
            new MainActivity.PriceFetchTask().execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the premium price and then restores purchases, in that order. The billing query runs
     * in onPreExecute and the restore in onPostExecute, both on the main thread, while
     * doInBackground does nothing.
     */
    public class PriceFetchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            try {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(com.ixnonor.beautyvideos.AppConfig.premiumSku);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ITEM_ID_LIST", skuList);
                // The bundle asks about one SKU; with RESPONSE_CODE 0 its DETAILS_LIST holds one
                // JSON string per product.
                Bundle skuDetails = billingService.a(3, getPackageName(), "inapp", bundle);

                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        try {
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            String price_macro = object.getString("price_amount_micros");
                            // Only the entry matching premiumSku is used; both the formatted price
                            // and the micros value go to AppConfig and to preferences
                            // ("monthlyPrice", "price_macro"). Any bad entry is skipped silently.
                            if (sku.equals(com.ixnonor.beautyvideos.AppConfig.premiumSku)) {
                                com.ixnonor.beautyvideos.AppConfig.premiumPrice = price;
                                prefs.edit().putString("monthlyPrice", price).apply();
                                com.ixnonor.beautyvideos.AppConfig.premiumPriceMicros = price_macro;
                                prefs.edit().putString("price_macro", price_macro).apply();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }catch (Exception e){

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void voids)
        {
            try {
                // Runs after the price query, so the welcome-back dialog and premium flags are set
                // with the service already connected.
                restorePurchases();
            } catch(Exception e)
            {
                try {
                    e.printStackTrace();
                } catch(Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the splash list from the content endpoint and shows the first suitable promotion in
     * the same dialog layout as showSplash. Fields hold the chosen splash so the click listeners
     * can read them after the callback has returned.
     */
    public class SplashFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * This field hides the activity's splashUrl inside the task; it holds the request URL, not
         * a splash target.
         */
        String  splashUrl ;
        String message = "";
        String type = "";
        String url = "";
        String fragment = "";

        String imageUrl = "";

        String buttonText = "";
        String discount = "0";

        Boolean showSplash = false;

        SplashFetchTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // appConfig.buildParams supplies the query string, and "&apppage=home" is appended
                // with a leading ampersand, so that string is expected to already start the query.
                splashUrl = "http://content.example/splash.php" + appConfig.buildParams(getApplicationContext());
                splashUrl += "&apppage=home";
                // "&pass=1" is added on the first launch only; the preference is turned off
                // immediately, so later launches never send it.
                if(prefs.getBoolean("firstAppLaunch",true)) {
                    splashUrl += "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch",false).apply();
                }

            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(Void result) {

            try {
                // The request runs asynchronously with a 60-second timeout and a header value from
                // a string resource; the callback ignores the error argument, so a failed request
                // reaches it with a null result and ends in a catch without a dialog.
                Ion
                        .with(getApplicationContext())
                        .load(splashUrl)
                        .setTimeout(60000)
                        .setHeader("bolton", getString(R.string.colour))
                        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception error, JsonObject result) {
                        try {
                            try {

                                JsonObject jobj = null;

                                // pick the first splash not shown yet, or one marked unlimited
                                try {
                                    com.google.gson.JsonArray jsplashes = result.getAsJsonArray("splashes");
                                    // Picks the first splash whose message is not in messageSplash
                                    // or that is marked unlimited. Example: stored "empty | A"
                                    // with splashes A and B picks B. If none qualifies, jobj stays
                                    // null and reading the message throws, so nothing is shown.
                                    for (int i = 0; i < jsplashes.size(); i++) {
                                        String msg = null;
                                        try {
                                            msg = jsplashes.get(i).getAsJsonObject().get("message").getAsString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String unlimited = null;
                                        try {
                                            unlimited = jsplashes.get(i).getAsJsonObject().get("unlimited").getAsString();
                                        } catch (Exception e) {
                                        }
                                        // An element without a message leaves msg null, and
                                        // contains(null) throws, which jumps to the fallback on
                                        // the single "splash" object.
                                        if (!prefs.getString("messageSplash", "empty").contains(msg) || (unlimited != null && unlimited.equals("true"))) {
                                            jobj = jsplashes.get(i).getAsJsonObject();
                                            break;
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Fallback for responses without a usable "splashes" array; if
                                    // "splash" is also missing, the exception propagates to the
                                    // outer catch.
                                    jobj = result.getAsJsonObject("splash");
                                }

                                message = jobj.get("message").getAsString();
                                imageUrl = jobj.get("image").getAsString();
                                buttonText = jobj.get("button").getAsString();
                                discount = "0";
                                type = jobj.get("type").getAsString();

                                try {
                                    if (type.contains("http://thecookbk.com/")) {
                                        type = type.replace("http://thecookbk.com/", "nailartrstream.in");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (type != null && !type.equals("null") && !type.isEmpty()) {
                                    if (type.toLowerCase().equals("url")) {
                                        url = jobj.get("url").getAsString();
                                    } else if (type.toLowerCase().equals("inapp")) {
                                        fragment = jobj.get("fragment").getAsString();
                                    }
                                }

                                // Re-checks the chosen splash with the same rule; this matters for
                                // the fallback object, which did not pass the loop's check.
                                if (!prefs.getString("messageSplash", "empty").contains(message) || (jobj.has("unlimited") && jobj.get("unlimited").getAsString().equals("true")))
                                {
                                    showSplash = true;

                                    try {
                                        Log.e("Splash stored", prefs.getString("messageSplash", "empty"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                try {
                                    if(!showSplash)
                                        return;
                                    final Dialog dialog = new Dialog(MainActivity.this);
                                    dialog.setCancelable(true);
                                    try {
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    dialog.setContentView(R.layout.flash_dialog);
                                    ImageView splashImageView = (ImageView) dialog.findViewById(R.id.flashButton);
                                    ImageView splash = (ImageView) dialog.findViewById(R.id.imageFlash);
                                    TextView messageSplash = (TextView) dialog.findViewById(R.id.textFlash);
                                    TextView btnText = (TextView) dialog.findViewById(R.id.buttonText);
                                    messageSplash.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                                    messageSplash.setText(message);
                                    btnText.setText(buttonText);
                                    try {
                                        btnText.setTypeface(getRobotoTypeface(getApplicationContext()));
                                        messageSplash.setTypeface(getRobotoTypeface(getApplicationContext()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, splash,
                                            new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                                    try {
                                                        dialog.show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        com.ixnonor.beautyvideos.AppConfig.track("Splash dialog shown", message, "AppVersion: " + appConfig.versionName, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view,
                                                              com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {

                                                }
                                            });

                                    ImageView close = (ImageView) dialog.findViewById(R.id.flashClose);
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                dialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                com.ixnonor.beautyvideos.AppConfig.track("Splash dialog Cancelled", message, "AppVersion: " + appConfig.versionName, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    View.OnClickListener onFlash = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + message).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                try {
                                                    com.ixnonor.beautyvideos.AppConfig.track("Splash dialog clicked", message, "AppVersion: " + appConfig.versionName, false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (type != null && !type.equals("null") && !type.isEmpty()) {
                                                    if (type.toLowerCase().equals("display")) {
                                                        dialog.cancel();
                                                    } else if (type.toLowerCase().equals("url")) {
                                                        // open url
                                                        if (url != null && url.contains("nailartrstream.in")) {
                                                            handleDeepLink(url, "", MainActivity.this);
                                                        } else if (url != null && !url.isEmpty()) {
                                                            try {
                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                                browserIntent.setData(Uri.parse(url));
                                                                startActivity(browserIntent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        dialog.cancel();
                                                    } else if (type.toLowerCase().equals("inapp")) {
                                                        // handle inapp
                                                        if (fragment != null && !fragment.isEmpty()) {
                                                            // Links with this scheme prefix are rewritten to the
                                                            // host form before routing; strings without the host
                                                            // are ignored and the dialog just closes.
                                                            if (fragment.contains("instacam://app")) {
                                                                fragment = fragment.replace("instacam://app", "nailartrstream.in");
                                                            }
                                                            if (fragment.contains("nailartrstream.in")) {
                                                                handleDeepLink(fragment, "", MainActivity.this);
                                                            }
                                                            try {
                                                                dialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            try {
                                                                dialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }

                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    splashImageView.setOnClickListener(onFlash);
                                    splash.setOnClickListener(onFlash);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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

}
