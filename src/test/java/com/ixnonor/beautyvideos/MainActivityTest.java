/*
 * Robolectric tests that start MainActivity the way the splash screen does and check what the user
 * sees. They cover the start-up effects, the exit dialog on back, back from an article, the shared
 * analytics tracker and the rules for the promo dialog. Each test calls home(), which builds the
 * activity and polls until the pager has pages, so later checks run against a loaded home screen.
 * setUp clears the static AppConfig.currency and premiumUser so that each test starts from the
 * same values. The package-named SharedPreferences hold the "messageSplash" record of clicked
 * promos, which decides whether showSplash shows a dialog again.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.fragment.ArticleFragment;
import com.ixnonor.beautyvideos.fragment.SlidingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The promo message the test server is expected to send. It is used both to check the dialog
     * text and to seed the preferences as already clicked.
     */
    private static final String WELCOME = "Welcome! Watch the new tutorials on our website.";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = AppHost.start();
        // This is the preferences file that the assertions read for "subscribed" and
        // "messageSplash".
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        AppConfig.currency = null;
        AppConfig.premiumUser = false;
    }

    /** MainActivity started as SplashScreen starts it, once its home pages show. */
    private MainActivity home() {
        // setup() takes the activity through create, start and resume, but the pages load later.
        // waitFor polls for a non-empty adapter, and assertTrue turns a false result into a test
        // failure.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertTrue("home screen shown", AppHost.waitFor(() -> {
            ViewPager pager = main.findViewById(R.id.pager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        }));
        return main;
    }

    @Test
    public void startSetsUpAndShowsHome() {
        // Only requests made after this count are searched below, so a promo fetch from an earlier
        // start cannot satisfy the check.
        int before = AppHost.server().requests().size();
        home();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("BeautyTips"));
        assertNotNull(notifications.getNotificationChannel("Others"));
        assertTrue("topics subscribed", prefs.getBoolean("subscribed", false));
        assertEquals("US", AppConfig.currency);
        // The fetch is asynchronous, so this polls for a GET to splash.php whose query carries
        // apppage=home.
        assertTrue("promo fetched", AppHost.waitFor(() -> AppHost.server().requests().subList(before, AppHost.server().requests().size())
                .stream().anyMatch(r -> r.startsWith("GET /splash.php?") && r.contains("&apppage=home"))));
    }

    /**
     * Returns the fragment now in the fragment_switch container, which tells the article screen
     * apart from the sliding home screen.
     */
    private static Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
    }

    @Test
    public void backOnHomeAsksExitLeavesCancelStays() {
        MainActivity main = home();
        // On the home screen, back opens the sure_to_exit dialog. Its negative button only
        // dismisses it, and the activity keeps running.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sure_to_exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing() || main.isFinishing());

        // A fresh activity is used for the Exit path, and its positive button must finish it.
        MainActivity other = home();
        other.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("Exit leaves", AppHost.waitFor(other::isFinishing));
    }

    @Test
    public void backFromArticleGoesBack() {
        MainActivity main = home();
        main.openArticle("1", false);
        // The article opens asynchronously, so the test polls for the fragment to change before
        // pressing back.
        assertTrue(AppHost.waitFor(() -> screen(main) instanceof ArticleFragment));
        main.onBackPressed();
        assertTrue(AppHost.waitFor(() -> screen(main) instanceof SlidingFragment));
        // No alert dialog exists at all, so back from an article only returned to the home screen
        // and did not ask about exit.
        assertNull("no exit dialog", ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void oneTrackerFromGlobalTrackerConfig() {
        Tracker tracker = ((AnalyticsApplication) app).getDefaultTracker();
        // The tracker is built from R.xml.global_tracker, and the second call must return the same
        // cached instance.
        assertEquals(R.xml.global_tracker, tracker.configRes);
        assertSame(tracker, ((AnalyticsApplication) app).getDefaultTracker());
    }

    /** The dialog shown after the first n, once its image has loaded. */
    private static Dialog shown(int n) {
        // Waits until more than n dialogs have been shown and returns the one at index n, the next
        // to appear after the first n; for example, shown(0) is the first dialog of the test.
        assertTrue("promo shown", AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > n));
        return ShadowDialog.getShownDialogs().get(n);
    }

    private static JsonObject splash(String message, String type, String target, String unlimited) {
        // Builds a promo in the server's shape, with target filling both url and fragment. Gson's
        // JsonParser.parse reads leniently, so single quotes and unquoted keys parse; a quote
        // inside message would break the JSON.
        return new JsonParser().parse(String.format("{message:'%s',image:'http://content.example/images/s2.png',button:'Go',"
                + "type:'%s',url:'%s',fragment:'%s',unlimited:'%s'}", message, type, target, target, unlimited)).getAsJsonObject();
    }

    @Test
    public void fetchedPromoShowsAndItsUrlClickOpensTheLink() {
        MainActivity main = home();
        Dialog dialog = shown(0);
        // The dialog's texts in view order: the message, then the button label "Open".
        assertEquals("[" + WELCOME + ", Open]", AppHost.texts(dialog.getWindow().getDecorView()).toString());
        dialog.findViewById(R.id.imageFlash).performClick();
        // A tap on the image starts ACTION_VIEW for the promo URL, closes the dialog and appends
        // the message to "messageSplash".
        Intent opened = AppHost.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://content.example/welcome.html", opened.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue("remembered as clicked", prefs.getString("messageSplash", "").contains(WELCOME));
    }

    @Test
    public void showSplashRules() {
        // the server's messages already clicked: the start shows no promo
        prefs.edit().putString("messageSplash", "empty | " + WELCOME + " | New articles are here. Have a read!").commit();
        MainActivity main = home();
        // n counts the dialogs shown so far, so each shown(n + k) below points at a dialog caused
        // by this test's own showSplash calls.
        int n = ShadowDialog.getShownDialogs().size();

        // splashData is set directly, so showSplash uses this promo instead of a fetched one. A
        // "display" promo's button only closes the dialog and starts nothing.
        main.splashData = splash("Tip", "display", "", "false");
        main.showSplash();
        Dialog dialog = shown(n);
        dialog.findViewById(R.id.flashButton).performClick();
        assertFalse("display closes", dialog.isShowing());
        assertNull(AppHost.nextStarted(main));

        // "Tip" was just recorded as clicked, so this call with unlimited false adds no dialog.
        // With unlimited true the next call adds one, so the count goes from n + 1 to n + 2.
        main.showSplash();
        main.splashData = splash("Tip", "display", "", "true");
        main.showSplash();
        shown(n + 1);
        // This is a fixed one-second wait, not a condition, so that a late extra dialog would show
        // up before the count is checked.
        long settle = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals("a clicked message shows again only when unlimited", n + 2, ShadowDialog.getShownDialogs().size());

        main.splashData = splash("Closed", "url", "http://content.example/welcome.html", "false");
        main.showSplash();
        dialog = shown(n + 2);
        // flashClose cancels the dialog without recording the message, so "Closed" stays out of
        // "messageSplash".
        dialog.findViewById(R.id.flashClose).performClick();
        assertFalse("close cancels", dialog.isShowing());
        assertFalse(prefs.getString("messageSplash", "").contains("Closed"));

        // For an "inapp" promo the target is handled as a deep link, and this one leads to an
        // ArticleFragment.
        main.splashData = splash("Articles", "inapp", "nailartrstream.in/articles", "false");
        main.showSplash();
        shown(n + 3).findViewById(R.id.imageFlash).performClick();
        assertTrue("inapp goes through the deep link", AppHost.waitFor(() -> screen(main) instanceof ArticleFragment));
    }
}
