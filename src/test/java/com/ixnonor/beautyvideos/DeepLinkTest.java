/*
 * Drives MainActivity.handleDeepLink and the "link" extra MainActivity can be started with, and
 * checks what each link starts or shows. Every test begins from AppHost.start() and a freshly
 * set-up MainActivity. open() empties that activity's queue of started intents before it hands
 * over a link, so the intent it returns is the one the link caused, or null. A link that starts a
 * new MainActivity is followed by building that activity from the returned intent. shown() then
 * runs the looper until the fragment container holds the expected fragment class.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.fragment.ArticleFragment;
import com.ixnonor.beautyvideos.fragment.CategoryVideosFragment;
import com.ixnonor.beautyvideos.fragment.SlidingFragment;
import com.ixnonor.beautyvideos.fragment.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity.handleDeepLink and the links MainActivity is started with. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * SITE is the prefix the web links are built on; PAGE is a page url put after an action
     * segment, so tests can check that it comes back unchanged.
     */
    private static final String SITE = "https://nailartrstream.in/";
    private static final String PAGE = "http://content.example/page.html";
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = AppHost.start();
        main = start(new Intent(app, MainActivity.class));
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragment container is
     * attached before any test looks at it.
     */
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The loop body is empty because each getNextStartedActivity call removes the intent it
     * returns; the loop ends once the queue is empty.
     */
    private void drain() {
        while (AppHost.nextStarted(main) != null) {
            // only what the link starts counts
        }
    }

    /**
     * handleDeepLink gets an empty second argument and main as its last one; the result is null
     * when the link only changes what main itself shows.
     */
    private Intent open(String link) {
        drain();
        main.handleDeepLink(link, "", main);
        return AppHost.nextStarted(main);
    }

    /**
     * The one-element array keeps the last lookup, because the lambda cannot assign a local; after
     * ten seconds without a match the assertion fails with the class's simple name.
     */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> kind) {
        Fragment[] f = new Fragment[1];
        assertTrue(kind.getSimpleName(), AppHost.waitFor(() -> kind.isInstance(
                f[0] = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_switch))));
        return kind.cast(f[0]);
    }

    private static String loaded(MainActivity web) {
        WebView view = shown(web, WebViewFragment.class).getView().findViewById(R.id.webview);
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * The referral link does not load the page: it passes the url in the "args" bundle with both
     * flags set; openurl loads PAGE with the app's parameters appended, while openurl2 with
     * "#noparams" loads it as given.
     */
    @Test
    public void webPageLinksOpenAMainActivityWithTheWebPage() {
        Intent referral = open(SITE + "referralurl/" + PAGE);
        Bundle args = referral.getBundleExtra("args");
        assertEquals(PAGE, args.getString("url"));
        assertTrue(args.getBoolean("params") && args.getBoolean("referal"));

        MainActivity web = start(open(SITE + "openurl/" + PAGE));
        // The expected url comes from AppConfig.buildParams, so the check follows whatever
        // parameters the app adds.
        assertEquals(PAGE + new AppConfig(app, null, null).buildParams(app), loaded(web));
        assertEquals(PAGE + "#noparams", loaded(start(open(SITE + "openurl2/" + PAGE + "#noparams"))));
        assertEquals(app.getString(R.string.feedback_url), loaded(start(open(SITE + "feedback"))));

        // goback is handled by the web activity itself, which is expected to end up showing a
        // SlidingFragment.
        web.handleDeepLink(SITE + "goback", "", web);
        shown(web, SlidingFragment.class);
    }

    @Test
    public void actionLinksShareOpenTheBrowserStoreOrPremium() {
        Intent share = open(SITE + "share/whatsapp/Try this look");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Try this look", share.getStringExtra(Intent.EXTRA_TEXT));

        // A site-prefixed link, a plain link outside the site and the app's own scheme each hand
        // the url over as the started intent's data.
        assertEquals(PAGE, open(SITE + "openurlexternally/" + PAGE).getDataString());
        assertEquals("http://content.example/other", open("http://content.example/other").getDataString());
        assertEquals(PAGE, open("nailartrstream://app/openurlexternally/" + PAGE).getDataString());

        assertEquals("market://details?id=" + app.getPackageName(), open(SITE + "review").getDataString());
        assertEquals(app.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());

        // The price is only set once the looper has run, so each round waits for it first;
        // comparing with the dialog from before proves a new dialog opened.
        for (String premium : new String[]{"premium", "buypremium"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            assertTrue(AppHost.waitFor(() -> AppConfig.premiumPrice != null));
            open(SITE + premium);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(premium, dialog != before && dialog.isShowing());
            assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(AppConfig.premiumPrice));
        }
    }

    /**
     * These links change the fragment inside main, so no started intent is checked; "articles"
     * passes an empty id, and the slug after the id is ignored.
     */
    @Test
    public void screenLinksOpenTheCategoryOrArticles() {
        open(SITE + "articles");
        assertEquals("", shown(main, ArticleFragment.class).getArguments().getString("id"));

        open(SITE + "category/Eyes/Eyes");
        CategoryVideosFragment category = shown(main, CategoryVideosFragment.class);
        assertEquals("Eyes", category.getArguments().getString("code"));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(category.getView()).contains("Soft Smoky Eye")));

        open(SITE + "article/2/keeping-lipstick");
        assertEquals("2", shown(main, ArticleFragment.class).getArguments().getString("id"));
    }

    private MainActivity startWith(String link) {
        return start(new Intent(app, MainActivity.class).putExtra("link", link));
    }

    /**
     * Tags are decoded (%20 becomes a space) and flagged as tags; categories are not. drain() runs
     * first, so the intent read through main's shadow is the one the openurl2 start link produced.
     */
    @Test
    public void aStartLinkOpensArticlesATagACategoryOrGoesThroughHandleDeepLink() {
        assertEquals("", shown(startWith(SITE + "articles"), ArticleFragment.class).getArguments().getString("id"));
        assertEquals("3", shown(startWith(SITE + "article/3"), ArticleFragment.class).getArguments().getString("id"));

        Bundle tag = shown(startWith(SITE + "tags/smoky%20eye"), CategoryVideosFragment.class).getArguments();
        assertEquals("smoky eye", tag.getString("code"));
        assertTrue(tag.getBoolean("tag"));
        Bundle category = shown(startWith(SITE + "category/Lips"), CategoryVideosFragment.class).getArguments();
        assertEquals("Lips", category.getString("code"));
        assertFalse(category.getBoolean("tag"));

        drain();
        startWith(SITE + "openurl2/" + PAGE + "#noparams");
        Intent web = AppHost.nextStarted(main);
        assertNotNull(web);
        assertEquals(PAGE + "#noparams", loaded(start(web)));
    }
}
