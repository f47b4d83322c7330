/*
 * Robolectric tests that start the app through AppHost and check AppConfig from the outside. They
 * cover the query parameters the stub server receives, event delivery to the analytics tracker and
 * to Firebase, and the favourites store outliving any one AppConfig. Effects that arrive
 * asynchronously are polled with AppHost.waitFor rather than asserted at once.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.fragment.CategoryVideosFragment;
import com.ixnonor.crafts.activity.playerActivity;
import com.ixnonor.crafts.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** AppConfig: the URL parameters, event tracking and the favourites store. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    private ActivityController<MainActivity> main(Intent intent) {
        // The intent's class is set here, so callers pass only extras; setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup();
    }

    @Test
    public void serversReceiveVersionPackageLanguageAndSimCountry() {
        // The preference is committed synchronously before the activity starts, so it is in place
        // when the request is built. Here "pt-BR" arrives as language=pt-BR and the SIM country
        // "in" arrives as country=IN.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", "pt-BR").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        main(new Intent());
        String splash = "GET /splash.php?versionCode=" + AppConfig.versionCode
                + "&package=com.ixnonor.beautyvideos&language=pt-BR&country=IN&apppage=home";
        // A prefix match is used, so extra parameters after apppage=home do not break the test.
        assertTrue(AppHost.waitFor(() -> AppHost.server().requests().stream().anyMatch(r -> r.startsWith(splash))));
    }

    private static boolean hit(Tracker tracker, String category, String action) {
        // Iterates under the list's own lock because hits may still be arriving while the scan
        // runs.
        synchronized (tracker.hits) {
            for (Map<String, String> hit : tracker.hits) {
                // "&ec" and "&ea" are the Analytics hit keys for event category and action.
                if (category.equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void trackReachesTheTrackerUntilTheLastMainActivityCloses() {
        Tracker tracker = ((AnalyticsApplication) app).getDefaultTracker();
        ActivityController<MainActivity> first = main(new Intent());
        assertTrue(AppHost.waitFor(() -> hit(tracker, "Main Activity", "started")));

        // a web-page link opens a second MainActivity; the user goes back from it
        main(new Intent().putExtra("fragment", "webview")).pause().stop().destroy();
        // With the first activity still alive, events must still reach the tracker after the
        // second one is destroyed.
        AppConfig.track("Test", "second closed", "", false);
        assertTrue(AppHost.waitFor(() -> hit(tracker, "Test", "second closed")));

        first.pause().stop().destroy();
        // Only closing the last MainActivity shuts the event queue down.
        assertTrue(first.get().appConfig.eventQueue.isShutdown());
    }

    @Test
    public void trackReachesFirebaseAnalytics() {
        final List<Bundle> events = new CopyOnWriteArrayList<>();
        AppMeasurementSdk.OnEventListener listener = (origin, name, params, time) -> {
            if (name.equals("Video_page_opened")) {
                events.add(params);
            }
        };
        // The listener is registered before the category opens and removed in the finally, so it
        // cannot leak into other tests.
        AppMeasurementSdk.getInstance(app).registerOnMeasurementEventListener(listener);
        try {
            // Opening the "lips" category is expected to log category "Video page opened", action
            // "lips" and label "category page".
            main(new Intent()).get().openCategory("lips", "Lips", true, false);
            assertTrue(AppHost.waitFor(() -> !events.isEmpty()));
            assertEquals("Video page opened", events.get(0).getString("category"));
            assertEquals("lips", events.get(0).getString("action"));
            assertEquals("category page", events.get(0).getString("label"));
        } finally {
            AppMeasurementSdk.getInstance(app).unregisterOnMeasurementEventListener(listener);
        }
    }

    @Test
    public void favouritesSurviveANewAppConfig() throws Exception {
        // The first video of the stub feed file is the one to favourite.
        Article video = Article.listFrom(new String(Files.readAllBytes(Paths.get("stubs/data/feed.json")), StandardCharsets.UTF_8)).get(0);
        // The store is queried by the upper-cased title.
        String key = video.getTitle().toUpperCase();
        Robolectric.buildActivity(playerActivity.class, new Intent(app, playerActivity.class).putExtra("object", video))
                .setup().get().findViewById(R.id.imagefav1sd).performClick();

        // A brand-new AppConfig sees the favourite, which shows it was persisted rather than only
        // held in memory.
        assertTrue(new AppConfig(app, null, null).favouritesDb.isFavourite(key));
        // The link's favourites path must open CategoryVideosFragment and show the saved title.
        MainActivity favourites = main(new Intent().putExtra("link", "https://nailartrstream.in/category/favourites")).get();
        assertTrue(AppHost.waitFor(() -> favourites.getSupportFragmentManager().findFragmentById(R.id.fragment_switch) instanceof CategoryVideosFragment
                && AppHost.texts(favourites.findViewById(R.id.fragment_switch)).contains(video.getTitle())));

        // Removing through one new instance and checking through another shows the removal is
        // persisted too.
        new AppConfig(app, null, null).favouritesDb.removeFavourite(key, video);
        FavouritesDatabase store = new AppConfig(app, null, null).favouritesDb;
        assertFalse(store.isFavourite(key));
        assertTrue(store.getAllFavourites().isEmpty());
    }
}
