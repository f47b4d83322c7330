/*
 * Robolectric tests for playerActivity as the video lists launch it. They cover the shown title,
 * time, description and coloured tag chips, retrying a failed YouTube start, the offline dialogs,
 * the favourite button with its premium offer, tag chips that open MainActivity, and fullscreen in
 * landscape. start builds the activity and returns the YouTubePlayerView at once. open also waits
 * until the view's player is set, which means initialisation succeeded. The static
 * YouTubePlayerView.failure, when set, makes initialisation fail with that result, so setUp clears
 * it along with the premium fields of AppConfig.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerStandIn;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.crafts.activity.playerActivity;
import com.ixnonor.crafts.model.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The player, started as the video lists start it: the Article under "object", its "pos". */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * One video parsed by Article.listFrom, with two tags and two parallel colour lists,
     * background and text.
     */
    private static final String VIDEO = "[{\"videoId\":\"EyeSmoky001\",\"title\":\"Soft Smoky Eye\",\"time\":\"05:12\","
            + "\"tags\":[\"eyes\",\"smoky\"],\"backgroundColors\":[\"#F8BBD0\",\"#CFD8DC\"],\"textColors\":[\"#880E4F\",\"#263238\"]}]";
    /**
     * The title upper-cased. The activity shows it as the main title and the favourites store is
     * keyed by it.
     */
    private static final String KEY = "SOFT SMOKY EYE";
    /**
     * Kept so that tests can drive pause, resume and configuration changes on the same activity.
     */
    private ActivityController<playerActivity> controller;
    private playerActivity activity;

    @Before
    public void setUp() {
        AppHost.start();
        AppConfig.premiumUser = false;
        AppConfig.premiumPrice = null;
        AppConfig.premiumPriceMicros = null;
        YouTubePlayerView.failure = null;
    }

    /**
     * Does not wait for the player, so the failure tests can act while initialisation is still
     * failing.
     */
    private YouTubePlayerView start(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), playerActivity.class)
                .putExtra("object", Article.listFrom(VIDEO).get(0)).putExtra("pos", pos);
        controller = Robolectric.buildActivity(playerActivity.class, intent).setup();
        activity = controller.get();
        return activity.findViewById(R.id.youtube_view);
    }

    private YouTubePlayerStandIn open(int pos) {
        YouTubePlayerView view = start(pos);
        assertTrue(AppHost.waitFor(() -> view.player != null));
        return view.player;
    }

    /**
     * Changes the connection state of the app's active network through its shadow, which the
     * player checks before loading.
     */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Clicks the button, waits for the dialog to close, then returns the latest alert dialog. That
     * is either a new one or, if none was shown, this same dialog.
     */
    static AlertDialog clickThenLatest(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.waitFor(() -> !dialog.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVideoAndPlaysIt() {
        assertEquals("EyeSmoky001", open(3).videoId);
        // The description arrives asynchronously from the test server, so only its start is
        // checked once it appears.
        assertTrue(AppHost.waitFor(() -> text(R.id.descText).startsWith("A soft smoky eye in three shades")));
        assertEquals(KEY, text(R.id.maintitle));
        assertEquals("05:12", text(R.id.timetext));
        FlexboxLayout chips = activity.findViewById(R.id.flexibox);
        // One chip per tag.
        assertEquals(2, chips.getChildCount());
        for (int i = 0; i < 2; i++) { // pos 3 of two colour pairs: the second pair, on every chip
            TextView chip = chips.getChildAt(i).findViewById(R.id.topchiptext);
            assertEquals(i == 0 ? "eyes" : "smoky", chip.getText().toString());
            assertEquals(Color.parseColor("#263238"), chip.getCurrentTextColor());
            CardView card = chips.getChildAt(i).findViewById(R.id.topchipview);
            assertEquals(Color.parseColor("#CFD8DC"), card.getCardBackgroundColor().getDefaultColor());
        }
    }

    @Test
    public void aFailedStartIsTriedAgainOnResumeOrAfterTheUpdateItAsksFor() {
        // A NETWORK_ERROR start leaves the player unset. Idling the main looper lets that failure
        // be handled, and clearing failure before pause and resume makes the retry succeed.
        YouTubePlayerView.failure = YouTubeInitializationResult.NETWORK_ERROR;
        YouTubePlayerView view = start(0);
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerView.failure = null;
        controller.pause().resume();
        assertTrue(AppHost.waitFor(() -> view.player != null));

        // SERVICE_VERSION_UPDATE_REQUIRED shows an error dialog whose positive button starts an
        // activity for result with request code 1. Returning RESULT_OK for it starts
        // initialisation again, which succeeds because failure was cleared before the click.
        YouTubePlayerView.failure = YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED;
        YouTubePlayerView updated = start(0);
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        YouTubePlayerView.failure = null;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the polling lambda hand the started intent back out.
        ShadowActivity.IntentForResult[] store = new ShadowActivity.IntentForResult[1];
        assertTrue(AppHost.waitFor(() -> (store[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        assertEquals(1, store[0].requestCode);
        shadowOf(activity).receiveResult(store[0].intent, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> updated.player != null));
    }

    @Test
    public void offlineAsksToRetryOrClose() {
        // While offline, the player shows a no_connection dialog. Retry while still offline brings
        // up a second dialog. Once online, Retry shows nothing new, which the assertSame proves,
        // and the activity stays open. The first dialog's negative button finishes the activity.
        online(false);
        open(0);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        assertEquals(activity.getString(R.string.no_connection), shadowOf(first).getTitle());
        AlertDialog second = clickThenLatest(first, AlertDialog.BUTTON_POSITIVE);
        assertTrue(second.isShowing());
        online(true);
        assertSame(second, clickThenLatest(second, AlertDialog.BUTTON_POSITIVE));
        assertFalse(activity.isFinishing());
        clickThenLatest(first, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private int favouriteIcon() {
        // The resource id the favourite icon's drawable was created from, which tells fav_icon
        // from favwhite.
        return shadowOf(((ImageView) activity.findViewById(R.id.imagefav1sd)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteButtonAddsThenRemoves() {
        open(0);
        // A separate FavouritesDatabase reads what the button stored.
        FavouritesDatabase store = new FavouritesDatabase(activity);
        activity.findViewById(R.id.imagefav1sd).performClick();
        assertTrue(store.isFavourite(KEY));
        assertEquals(R.drawable.fav_icon, favouriteIcon());
        // A new player for the same video still shows the filled icon, so the favourite persisted.
        open(0);
        assertEquals(R.drawable.fav_icon, favouriteIcon());
        activity.findViewById(R.id.imagefav1sd).performClick();
        assertFalse(store.isFavourite(KEY));
        assertEquals(R.drawable.favwhite, favouriteIcon());
    }

    @Test
    public void aTapAfterTheFirstOffersPremiumToUsersWithoutIt() {
        // With a price known, the premium dialog can list $4.99, $9.98 (twice 4.99) and 50% OFF.
        AppConfig.premiumPrice = "$4.99";
        AppConfig.premiumPriceMicros = "4990000";
        open(0);
        FavouritesDatabase store = new FavouritesDatabase(activity);
        View favourite = activity.findViewById(R.id.imagefav1sd);
        // The first tap adds the favourite. For a user without premium, the second tap leaves it
        // in place and opens the premium dialog. Once premiumUser is true, a tap removes it.
        favourite.performClick();
        favourite.performClick();
        assertTrue(store.isFavourite(KEY));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String texts = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("$4.99, $9.98, 50% OFF"));
        AppConfig.premiumUser = true;
        favourite.performClick();
        assertFalse(store.isFavourite(KEY));
    }

    @Test
    public void tagChipOpensThatTagsVideos() {
        open(0);
        ((FlexboxLayout) activity.findViewById(R.id.flexibox)).getChildAt(1).performClick();
        // Child 1 is the "smoky" chip. Its tap starts MainActivity with that tag under "tag"; the
        // array carries the intent out of the lambda.
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted(activity)) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("smoky", next[0].getStringExtra("tag"));
    }

    @Test
    public void landscapeGoesFullscreenAndBackLeavesItFirst() {
        YouTubePlayerStandIn player = open(0);
        // Setting the landscape qualifier and calling configurationChange turns on fullscreen. The
        // first back press only leaves fullscreen, and the second finishes the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(player.fullscreen);
        activity.onBackPressed();
        assertFalse(player.fullscreen);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
