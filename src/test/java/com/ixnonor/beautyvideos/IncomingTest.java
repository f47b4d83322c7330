/*
 * Exercises the entry points that do not come through the launcher: push messages handed to
 * FirebaseMessagingService, token refresh, the install referrer broadcast, the article list opened
 * by a "link" extra or a dynamic link, and the share helpers. The content server that AppHost runs
 * collects tokens and referrals across tests, so those tests first note the current count and then
 * check the entries added after it. open() hooks the article fragment's root view so that each
 * snackbar's text lands in snackbars. The 1200dp-tall configuration gives the list room to lay out
 * all three cards as children.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.activity.SplashScreen;
import com.ixnonor.beautyvideos.fragment.ArticleFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Push messages, token refresh, install referrer, articles, dynamic links and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class IncomingTest {
    /**
     * A one-article list in the cache format, using the keys the article list reads; its title is
     * what the offline test expects to see.
     */
    private static final String OLD = "[{\"id\":9,\"Title\":\"Old Tip\",\"img\":[\"\"],\"decsription\":[\"Old\"]}]";
    private static final String TEXT = "Try this app";
    private Application app;
    /**
     * The "prefs.xml" preferences, where the article list keeps the list under "jsonval" and its
     * size under "jsonvalLength".
     */
    private SharedPreferences cache;
    /** The snackbars the article list shows. */
    private final List<String> snackbars = new ArrayList<>();

    /**
     * Runs before each test: lastReferrer is cleared so install() compares against this test's
     * broadcast only, and six packages each get a share activity that accepts text/plain
     * ACTION_SEND in the default category, so share queries resolve them.
     */
    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        cache = app.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        CampaignTrackingReceiver.lastReferrer = null;
        for (String pkg : new String[]{"com.example.notes", "com.android.bluetooth", "com.whatsapp", "com.google.android.apps.translate", "org.telegram.messenger", "com.google.android.gm"}) {
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    /**
     * data alternates key and value, so its length must be even. The message goes straight to
     * onMessageReceived of a service that Robolectric created.
     */
    private void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(message.build());
    }

    /**
     * Day, hour, minute and second as one decimal number, for example day 15 at 09:04:07 gives
     * 15090407; the largest, 31235959, fits in an int. Two calls bracket the id of a notification
     * posted between them.
     */
    private static int timeId() {
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()));
    }

    private static boolean shows(MainActivity main, String text) {
        return AppHost.texts(main.getWindow().getDecorView()).contains(text);
    }

    /**
     * The "id" field becomes the notification id, and a message that has one goes to the
     * "BeautyTips" channel. The link arrives URL-encoded, and tapping the notification leads from
     * SplashScreen to MainActivity showing article 2.
     */
    @Test
    public void articleMessageShowsNotificationWhoseTapOpensTheArticle() {
        receive("title", "Lipstick tips", "body", "Read", "id", "42",
                "link", "http%3A%2F%2Fnailartrstream.in%2Farticle%2F2", "image", "http://content.example/images/a2.png");
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42);
        assertEquals("BeautyTips", n.getChannelId());
        // Inflating the collapsed view shows that the title is its only visible non-empty text.
        assertEquals("[Lipstick tips]", AppHost.texts(n.contentView.apply(app, null)).toString());
        ImageView image = n.bigContentView.apply(app, null).findViewById(R.id.notification_img);
        // The first pixel of the image served by the content server shows that the big view holds
        // the downloaded image.
        assertEquals(0xFF81C784, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        // With storage already granted, the splash screen moves on without the permission prompt
        // that AppStart has to answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        final Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted(splash)) != null));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertTrue(AppHost.waitFor(() -> shows(main, "Keeping Lipstick In Place")));
    }

    /**
     * A message without a link posts nothing. One with a link but no id gets a time-based id and
     * the "Others" channel, and an empty image gives no expanded view.
     */
    @Test
    public void otherMessageGoesToOthersWithATimeIdAndNoImage_noLinkShowsNothing() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        receive("title", "Ignored", "body", "x", "id", "7");
        assertEquals(0, notifications.getActiveNotifications().length);
        int before = timeId();
        receive("title", "New videos", "body", "Watch", "link", "http://nailartrstream.in/category/Eyes/", "image", "");
        int id = notifications.getActiveNotifications()[0].getId();
        assertTrue(id >= before && id <= timeId());
        assertEquals("Others", shadowOf(notifications).getNotification(id).getChannelId());
        assertNull(shadowOf(notifications).getNotification(id).bigContentView);
    }

    /**
     * onTokenRefresh finds no token and sends nothing. The NEW_TOKEN intent then passes a token
     * containing a space and an ampersand, which must reach the server intact along with package,
     * versionCode, language and country.
     */
    @Test
    public void newTokenIsSentWithTheAppParameters_noTokenSendsNothing() throws Exception {
        final int before = AppHost.server().tokens().size();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertNull(FirebaseInstanceId.getInstance().getToken());
        // as firebase-messaging hands a new token to the app's messaging service
        Robolectric.setupService(FirebaseMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok en&1"));
        assertTrue(AppHost.waitFor(() -> AppHost.server().tokens().size() > before));
        // The pause after the first upload arrives gives a second request time to land, so the
        // exact count below would catch a duplicate send.
        Thread.sleep(500);
        List<Map<String, String>> sent = AppHost.server().tokens();
        assertEquals(before + 1, sent.size());
        Map<String, String> token = sent.get(before);
        assertEquals("tok en&1", token.get("token"));
        assertEquals(app.getPackageName(), token.get("package"));
        assertEquals(String.valueOf(AppConfig.versionCode), token.get("versionCode"));
        assertTrue(token.containsKey("language") && token.containsKey("country"));
    }

    /** As Android delivers the store's broadcast: to the manifest's receiver for it. */
    private void install(String referrer) throws Exception {
        // The receiver comes from a package manager query, so the one the manifest declares for
        // this action gets the broadcast. The first match is created by reflection, and onReceive
        // is called on it directly.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer);
        String receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, intent);
        // The referrer must reach CampaignTrackingReceiver, whose lastReferrer setUp cleared.
        assertEquals(referrer, CampaignTrackingReceiver.lastReferrer);
    }

    /**
     * Of the two referrers, only the one with utm_source is uploaded. Its source goes out as
     * "src", next to utm_medium, the package and a 14- or 15-digit devid.
     */
    @Test
    public void installReferrerIsReportedOnlyWithASource() throws Exception {
        final int before = AppHost.server().referrals().size();
        install("utm_medium=banner");
        install("utm_source=google-play&utm_medium=organic");
        assertTrue(AppHost.waitFor(() -> AppHost.server().referrals().size() > before));
        Thread.sleep(500);
        List<Map<String, String>> sent = AppHost.server().referrals();
        assertEquals(before + 1, sent.size());
        assertEquals("google-play", sent.get(before).get("src"));
        assertEquals("organic", sent.get(before).get("utm_medium"));
        assertEquals(app.getPackageName(), sent.get(before).get("package"));
        assertTrue(sent.get(before).get("devid").matches("\\d{14,15}"));
    }

    /**
     * The callback is registered before setup(), so it is in place when ArticleFragment's view is
     * created; false limits it to this activity's own fragment manager. Every child added to that
     * root later is read as a snackbar.
     */
    private MainActivity open(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof ArticleFragment) {
                    ((ViewGroup) v).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        public void onChildViewAdded(View parent, View child) {
                            snackbars.add(((TextView) child.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
                        }

                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
                }
            }
        }, false);
        return controller.setup().get();
    }

    private MainActivity openLink(String link) {
        return open(new Intent(app, MainActivity.class).putExtra("link", link));
    }

    /**
     * This is null until the article fragment's view exists, which is why the waits check for null
     * first.
     */
    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.articleRecyclerView);
    }

    /**
     * With an empty cache, the first download shows one snackbar and stores all three articles.
     * texts() lists each card's title and then its second text, so indices 0, 2 and 4 are the
     * titles in order, newest first.
     */
    @Test
    public void articlesLinkDownloadsAndCachesTheListNewestFirstAndACardOpensItsArticle() throws Exception {
        final MainActivity main = openLink("http://nailartrstream.in/articles");
        assertTrue(AppHost.waitFor(() -> list(main) != null && list(main).getChildCount() == 3));
        assertEquals(Arrays.asList("Downloading the content."), snackbars);
        List<String> cards = AppHost.texts(list(main));
        assertEquals(Arrays.asList("Nail Care Basics", "Keeping Lipstick In Place", "Choosing Eyeshadow Shades"),
                Arrays.asList(cards.get(0), cards.get(2), cards.get(4)));
        assertEquals(3, new JSONArray(cache.getString("jsonval", "")).length());

        list(main).getChildAt(0).findViewById(R.id.articleCardView).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.articleSingle) != null && main.findViewById(R.id.articleSingle).isShown()));
        // cards.get(1) is the first card's second text, which the single article view also shows.
        assertTrue(shows(main, "Nail Care Basics") && shows(main, cards.get(1)));
        final ImageView image = main.findViewById(R.id.articleSingleImage);
        assertTrue(AppHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF64B5F6));
    }

    /**
     * While the server is down, the failure text shows with a snackbar action; the server is back
     * up before that action is clicked, so the retry fills the list.
     */
    @Test
    public void aFailedFirstDownloadSaysSoAndOffersRetry() {
        AppHost.server().setDown(true);
        final MainActivity main = openLink("http://nailartrstream.in/articles");
        assertTrue(AppHost.waitFor(() -> shows(main, app.getString(R.string.no_internet))));
        AppHost.server().setDown(false);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(AppHost.waitFor(() -> list(main) != null && list(main).getChildCount() == 3));
    }

    @Test
    public void cachedArticlesAreRefreshedQuietly() throws Exception {
        // The cached list is stored with size 1, and the server's answer of 3 replaces it in the
        // cache without a snackbar.
        cache.edit().putString("jsonval", OLD).putInt("jsonvalLength", 1).commit();
        final MainActivity main = openLink("http://nailartrstream.in/articles");
        assertTrue(AppHost.waitFor(() -> list(main) != null && list(main).getChildCount() == 3));
        assertEquals(3, new JSONArray(cache.getString("jsonval", "")).length());
        assertEquals(Arrays.asList(), snackbars);
    }

    @Test
    public void offlineTheCachedListWaitsBehindTheRetryDialog() {
        // a refresh of the cached size is not shown: what Retry shows was read from the cache at once
        cache.edit().putString("jsonval", OLD).putInt("jsonvalLength", 3).commit();
        // The current network info is kept so it can be restored; a null active network makes the
        // app see itself as offline.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final MainActivity main = openLink("http://nailartrstream.in/articles");
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(retry).getTitle());
        // Nothing is bound to the list while the dialog waits.
        assertNull(list(main).getAdapter());
        // Connectivity is restored before the click, so Retry finds a network.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> shows(main, "Old Tip")));
    }

    /** The launch intent with a dynamic link in the extra Play services hands the app. */
    private Intent dynamicLink(String deepLink) {
        Intent intent = new Intent(app, MainActivity.class);
        // The DynamicLinkData is serialized into the intent extra the dynamic links library reads,
        // carrying a short link and the deep link; its remaining fields are zeros and nulls.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://beauty.page.link/x", deepLink, 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    /**
     * article/1 shows only that article's title; the articles link shows the full list of three.
     */
    @Test
    public void dynamicLinkOpensThatArticleOrTheList() {
        final MainActivity one = open(dynamicLink("https://nailartrstream.in/article/1"));
        assertTrue(AppHost.waitFor(() -> shows(one, "Choosing Eyeshadow Shades") && !shows(one, "Nail Care Basics")));
        final MainActivity all = open(dynamicLink("https://nailartrstream.in/articles"));
        assertTrue(AppHost.waitFor(() -> list(all) != null && list(all).getChildCount() == 3));
    }

    /**
     * This reads the application's queue, because shareVia and shareText are given the application
     * context.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A known app name maps to its package. "all" and an unknown name both fall back to the
     * chooser, and a share link given at launch targets the named app directly.
     */
    @Test
    public void shareViaHandsTheTextToTheNamedAppOrTheChooser_aShareLinkToo() {
        MainActivity.shareVia(app, "telegram", TEXT);
        Intent sent = started();
        assertEquals("org.telegram.messenger", sent.getPackage());
        assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
        for (String any : new String[]{"all", "myspace"}) {
            MainActivity.shareVia(app, any, TEXT);
            assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        }

        openLink("http://nailartrstream.in/share/whatsapp/" + TEXT);
        sent = started();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The initial intents come in order: the two messaging packages, then the other text/plain
     * handler, then the mail package with message/rfc822. The bluetooth package remains as the
     * chooser's own target.
     */
    @Test
    public void shareTextPutsTheMessagingAppsFirst() {
        MainActivity.shareText(app, TEXT);
        Intent chooser = started();
        // the chooser lists its initial intents first and its own target last
        List<String> apps = new ArrayList<>();
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            apps.add(((Intent) p).getComponent().getPackageName() + " " + ((Intent) p).getType());
        }
        apps.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        assertEquals(Arrays.asList("org.telegram.messenger text/plain", "com.whatsapp text/plain", "com.example.notes text/plain",
                "com.google.android.gm message/rfc822", "com.android.bluetooth"), apps);
    }
}
