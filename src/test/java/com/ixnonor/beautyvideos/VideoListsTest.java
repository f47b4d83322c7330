/*
 * Exercises MainActivity's home pager and the video lists it opens. Its data is the feed fetched
 * through AppHost and saved in the app's storage under the key main. Each test calls start and
 * waits in homePager for the pager's adapter, which is the sign the feed has been turned into
 * pages. It then opens a category, a tag, an effect, the favourites or a search. assertShows
 * compares the fragment_switch container's texts, which come as title and duration pairs in list
 * order.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.model.EffectObject;
import com.ixnonor.crafts.activity.playerActivity;
import com.ixnonor.crafts.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The home screen and the video lists MainActivity opens, cut from the stand-in server's feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
    /**
     * Set by start and read by the helpers, so start must run before them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.start();
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(AppHost.start(), MainActivity.class)).setup().get();
        return main;
    }

    private CustomViewPager homePager() {
        final CustomViewPager pager = main.findViewById(R.id.pager);
        // A null adapter means the home pages are not built yet; waitFor's result is asserted so a
        // timeout fails here.
        assertTrue("home screen shown", AppHost.waitFor(() -> pager.getAdapter() != null));
        return pager;
    }

    /** Waits until the screen's fragment shows these texts. */
    private void assertShows(String... texts) {
        List<String> expected = Arrays.asList(texts);
        // waitFor's result is ignored here; the assertEquals after it fails with both lists shown
        // if the texts never match.
        AppHost.waitFor(() -> AppHost.texts(main.findViewById(R.id.fragment_switch)).equals(expected));
        assertEquals(expected, AppHost.texts(main.findViewById(R.id.fragment_switch)));
    }

    @Test
    public void homeListsEachCategoryAsAPageAndATapOpensThePlayer() {
        start();
        CustomViewPager pager = homePager();
        // Three pages, one per category; the page at index 2 is titled Nails.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Nails", pager.getAdapter().getPageTitle(2));
        assertEquals(Arrays.asList("Soft Smoky Eye", "05:12", "Classic Winged Liner", "03:47", "Everyday Nude Eye", "04:05"),
                AppHost.texts(pager.getChildAt(1)));
        // The feed is also saved under main; the favourites test reads it back to build an
        // Article.
        assertTrue("feed saved", main.appConfig.storage.read("main").contains("NailFrnch01"));

        RecyclerView list = pager.getChildAt(1).findViewById(R.id.video_list);
        // Clicking the row at index 1 starts the player with that row's Article and pos 1.
        list.getChildAt(1).performClick();
        Intent player = AppHost.nextStarted(main);
        assertEquals(playerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("EyeWing0002", ((Article) player.getSerializableExtra("object")).getVideoId());
        assertEquals(1, player.getIntExtra("pos", -1));
    }

    @Test
    public void anEmptyFeedGivesNoPagesAndEmptyLists() {
        // The empty array saved under main before start leaves the home pager with zero pages, and
        // a category list then shows the empty-list text.
        new Storage(AppHost.start()).save("[]", "main");
        start();
        assertEquals(0, homePager().getAdapter().getCount());
        main.openCategory("Eyes", "Eyes", false, false);
        assertShows(main.getString(R.string.video_list_empty));
    }

    @Test
    public void openCategoryListsACategoryATagAndTheFavourites() {
        start();
        homePager();
        // Lower-case lips still lists the Lips videos, and the second argument becomes the
        // action-bar title.
        main.openCategory("lips", "Lips", false, false);
        assertShows("Matte Red Lips", "02:58", "Ombre Lips", "06:20", "Glossy Pink Lips", "01:45");
        assertEquals("Lips", main.getSupportActionBar().getTitle());

        // With the third argument true, liner lists only Classic Winged Liner.
        main.openCategory("liner", "liner", true, false);
        assertShows("Classic Winged Liner", "03:47");

        // Index 4 of the saved feed is Ombre Lips, so the favourites list shows just that video.
        main.appConfig.favouritesDb.addFavourite("OMBRE LIPS", Article.listFrom(main.appConfig.storage.read("main")).get(4));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.favs));
        assertShows("Ombre Lips", "06:20");
    }

    @Test
    public void openEffectListsTheEffectsVideos() {
        start();
        homePager();
        main.openEffect("Nails", "Nail art", new EffectObject("Nails", "Nail art"));
        assertShows("French Manicure", "07:30", "Glitter Gradient Nails", "04:40", "Simple Flower Nail Art", "05:55");
    }

    @Test
    public void searchListsTheVideosWhoseTitleOrTagsMatch() {
        start();
        homePager();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        // The bar may not be open at once, so it is polled before the assertion.
        AppHost.waitFor(() -> main.searchView.isSearchOpen());
        assertTrue("search bar open", main.searchView.isSearchOpen());

        main.searchView.setQuery("Flowers", true);
        assertShows("Simple Flower Nail Art", "05:55");
        assertFalse("bar closed on submit", main.searchView.isSearchOpen());
        // Lower-case manicure finds French Manicure, so matching ignores case.
        main.searchView.setQuery("manicure", true);
        assertShows("French Manicure", "07:30");
    }

    @Test
    public void pagingTurnedOffIgnoresSwipes() {
        start();
        CustomViewPager pager = homePager();
        // The drag crosses most of the width, moving the pager from page 0 to page 1.
        swipeLeft(pager);
        assertEquals("a swipe turns the page", 1, pager.getCurrentItem());
        // With paging off, the same swipe leaves the pager on page 1.
        pager.setPagingEnabled(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Fakes a drag that starts 10 px inside the right edge. It makes five moves 10 ms apart, each
     * one sixth of the width further left, then lifts at x = 10. For a 600 px view: down at 590,
     * moves to 490, 390, 290, 190 and 90, and up at 10.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * view.getWidth() / 6f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
        // Advancing the main looper's clock by a second lets the pager finish settling before the
        // caller reads getCurrentItem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
