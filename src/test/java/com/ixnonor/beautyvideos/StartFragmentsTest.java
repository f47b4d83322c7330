/*
 * Starts MainActivity with a fragment extra naming its first screen, plus optional args-bundle and
 * uri extras. It checks each screen's visible result: the URL and action-bar title of the web
 * page, the chooser intent the share screen starts, and the texts the about screen shows. setUp
 * clears FileProvider's static cache before starting AppHost. That way a shared file's content URI
 * is built from the current files directory.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.ixnonor.beautyvideos.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** The screens MainActivity starts on from its "fragment" extra: web page, share and about. */
@RunWith(RobolectricTestRunner.class)
public class StartFragmentsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches each authority's roots statically: drop the last test's data dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is static, so it is read with get(null). setAccessible lets reflection read it
        // regardless of its access modifier.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = AppHost.start();
    }

    /**
     * Extras are only added when non-null, so a test can leave args or uri out entirely rather
     * than passing them empty.
     */
    private MainActivity start(String fragment, Bundle args, String uri) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("fragment", fragment);
        if (args != null) {
            intent.putExtra("args", args);
        }
        if (uri != null) {
            intent.putExtra("uri", uri);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The last URL passed to loadUrl on the screen's web view, as Robolectric's shadow records it.
     */
    private static String loaded(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void webPageLoadsTheUrlWithTheAppsParametersOrTheFeedbackPage() {
        Bundle args = new Bundle();
        args.putString("url", "http://content.example/refer.html");
        args.putString("title", "Refer friends");
        // params set to true appends versionCode, package, language and country. Under
        // Robolectric's default en-US locale this gives the query asserted below.
        args.putBoolean("params", true);
        MainActivity main = start("webview", args, null);
        assertEquals("http://content.example/refer.html?versionCode=1&package=com.ixnonor.beautyvideos&language=en&country=US", loaded(main));
        assertEquals("Refer friends", main.getSupportActionBar().getTitle());

        Bundle feedback = new Bundle();
        feedback.putBoolean("feedback", true);
        // With feedback set, the empty url given is ignored and the feedback_url string resource
        // is loaded instead.
        feedback.putString("url", "");
        assertEquals(app.getString(R.string.feedback_url), loaded(start("webview", feedback, null)));

        // no args bundle: an empty page
        assertEquals("", loaded(start("webview", null, null)));
    }

    @Test
    public void shareOffersALinkAsTextAndAFileThroughTheFileProvider() throws Exception {
        // A web link is shared as EXTRA_TEXT on a send intent wrapped in an ACTION_CHOOSER.
        MainActivity main = start("share", null, "http://content.example/v/EyeSmoky001");
        Intent chooser = AppHost.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://content.example/v/EyeSmoky001", send.getStringExtra(Intent.EXTRA_TEXT));

        // The file is created under getFilesDir so the provider maps it to the files/look.png path
        // asserted below.
        File file = new File(app.getFilesDir(), "look.png");
        assertTrue(file.createNewFile());
        main = start("share", null, file.getAbsolutePath());
        send = AppHost.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.ixnonor.beautyvideos.provider/files/look.png", stream.toString());
        // The read grant lets whichever app receives the send intent open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // no uri: nothing to share
        assertNull(AppHost.nextStarted(start("share", null, null)));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        MainActivity main = start("about", null, null);
        // The version is read from the package info so the assertion follows the build's
        // versionName.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(Arrays.asList("Beauty Videos", "Version " + version), AppHost.texts(main.findViewById(R.id.fragment_switch)));
    }
}
