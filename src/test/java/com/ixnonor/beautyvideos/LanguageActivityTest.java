/*
 * Tests LanguageActivity started with the "fromOnBoarding" extra, against the content server that
 * AppHost runs, using the online and clickThenLatest helpers from PlayerActivityTest. card_view
 * turning visible is taken as the sign that the language list has loaded. The tests then check
 * which radio button is checked and what is stored under the package-named preferences and the
 * default preferences. They also check the configured locale and which activity starts next:
 * MainActivity, OnBoardingMainActivity or SplashScreen, depending on the extra and the server's
 * answer. Server failures and lost connectivity must produce retry dialogs whose positive button
 * repeats the failed step.
 */
package com.ixnonor.beautyvideos;

import static com.ixnonor.beautyvideos.PlayerActivityTest.clickThenLatest;
import static com.ixnonor.beautyvideos.PlayerActivityTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

/** The language picker, started as Android starts it (extra "fromOnBoarding"). */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private Application app;
    /**
     * The preference file named after the package, which holds "languageset", "subscribedTopic"
     * and "notLangLoaded".
     */
    private SharedPreferences prefs;

    /** An app the stand-in server lists with one language: it gets the server's default list. */
    public static class OneLanguageApp extends LanguageActivity {
        @Override
        public String getPackageName() {
            return "com.example.onelanguage";
        }
    }

    @Before
    public void setUp() {
        app = AppHost.start();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private <T extends LanguageActivity> T open(Class<T> type, boolean fromOnBoarding) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("fromOnBoarding", fromOnBoarding)).setup().get();
    }

    private static boolean listed(LanguageActivity activity) {
        return AppHost.waitFor(() -> activity.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
    }

    /**
     * Waits until the activity starts something, then returns the started component's class name.
     */
    private static String started(LanguageActivity activity) {
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted(activity)) != null));
        return next[0].getComponent().getClassName();
    }

    /**
     * With nothing stored, English is checked. After "fr" is stored, a new instance checks French.
     */
    @Test
    public void showsThePackagesLanguagesWithTheStoredOneChecked() {
        LanguageActivity activity = open(LanguageActivity.class, false);
        assertTrue(listed(activity));
        RadioGroup group = activity.findViewById(R.id.language);
        assertEquals(Arrays.asList("English", "German", "Spanish", "French", "Chinese"), AppHost.texts(group));
        assertEquals(R.id.english, group.getCheckedRadioButtonId());
        prefs.edit().putString("languageset", "fr").apply();
        activity = open(LanguageActivity.class, false);
        assertTrue(listed(activity));
        assertEquals(R.id.french, ((RadioGroup) activity.findViewById(R.id.language)).getCheckedRadioButtonId());
    }

    /**
     * The stored "de" is overwritten with "en" without any choice being offered. The next screen
     * is MainActivity, or OnBoardingMainActivity when the extra is true.
     */
    @Test
    public void withOneLanguageStoresEnglishAndMovesOn() {
        SharedPreferences other = app.getSharedPreferences("com.example.onelanguage", Context.MODE_PRIVATE);
        other.edit().putString("languageset", "de").apply();
        assertEquals(MainActivity.class.getName(), started(open(OneLanguageApp.class, false)));
        assertEquals("en", other.getString("languageset", null));
        assertEquals(OnBoardingMainActivity.class.getName(), started(open(OneLanguageApp.class, true)));
    }

    @Test
    public void doneStoresTheChoiceAndLoadsTheHomeFeed() {
        LanguageActivity activity = open(LanguageActivity.class, false);
        assertTrue(listed(activity));
        ((RadioGroup) activity.findViewById(R.id.language)).check(R.id.german);
        // Checking a radio button subscribes at once, before Done is tapped: the topic is the
        // package name plus "_" plus the code.
        assertEquals(app.getPackageName() + "_de", prefs.getString("subscribedTopic", null));
        // Done stores the code in both preference files, switches the configured locale and saves
        // the home feed under "main" before SplashScreen starts.
        activity.findViewById(R.id.card_view).performClick();
        assertEquals(SplashScreen.class.getName(), started(activity));
        assertEquals("de", prefs.getString("languageset", null));
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString("languageset", null));
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(new Storage(app).read("main").contains("\"videoId\":\"EyeSmoky001\""));
    }

    /**
     * Chinese keeps its region, so the locale is Locale.CHINA rather than just "zh", both right
     * after Done and for a new instance.
     */
    @Test
    public void chineseKeepsItsRegionNowAndOnTheNextStart() {
        LanguageActivity activity = open(LanguageActivity.class, false);
        assertTrue(listed(activity));
        ((RadioGroup) activity.findViewById(R.id.language)).check(R.id.chinese);
        activity.findViewById(R.id.card_view).performClick();
        assertEquals(SplashScreen.class.getName(), started(activity));
        assertEquals(Locale.CHINA, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.CHINA, open(LanguageActivity.class, false).getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * A failed request opens an alert whose positive button repeats that request: first loading
     * the list, then the Done step. Comparing with first proves the second alert is a new one.
     */
    @Test
    public void aFailedRequestOffersRetryToo() {
        AppHost.server().setDown(true);
        LanguageActivity activity = open(LanguageActivity.class, false);
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AppHost.server().setDown(false);
        clickThenLatest(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(listed(activity));
        AppHost.server().setDown(true);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.card_view).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
        AppHost.server().setDown(false);
        clickThenLatest(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SplashScreen.class.getName(), started(activity));
    }

    /**
     * Each positive click while offline gives a new dialog, and the same click once online
     * completes the step. Because the extra is true, Done then leads to onboarding.
     */
    @Test
    public void offlineRetryRepeatsTheAction() {
        online(false);
        LanguageActivity activity = open(LanguageActivity.class, true);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog second = clickThenLatest(first, AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, second);
        online(true);
        clickThenLatest(second, AlertDialog.BUTTON_POSITIVE);
        assertTrue(listed(activity));
        online(false);
        activity.findViewById(R.id.card_view).performClick();
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(second, third);
        online(true);
        clickThenLatest(third, AlertDialog.BUTTON_POSITIVE);
        assertEquals(OnBoardingMainActivity.class.getName(), started(activity));
    }

    /**
     * Negative finishes the activity. "notLangLoaded" is set only when it came from onboarding,
     * and the false round runs first, so nothing is stored before it is checked.
     */
    @Test
    public void offlineCancelClosesAndRecordsItFromOnBoarding() {
        online(false);
        for (boolean fromOnBoarding : new boolean[]{false, true}) {
            LanguageActivity activity = open(LanguageActivity.class, fromOnBoarding);
            clickThenLatest(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
            assertTrue(activity.isFinishing());
            assertEquals(fromOnBoarding, prefs.getBoolean("notLangLoaded", false));
        }
    }

    /**
     * The locale is read from the default preferences, not the package-named ones.
     */
    @Test
    public void wrapsItsContextInTheStoredLanguage() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("languageset", "fr").apply();
        assertEquals("fr", open(LanguageActivity.class, false).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
