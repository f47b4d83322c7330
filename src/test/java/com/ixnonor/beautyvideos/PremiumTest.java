/*
 * Robolectric tests for the premium upgrade. BillingServiceStandIn logs each billing call under
 * the tag "BillingStandIn", and storeCalls counts those log lines by prefix, which is how the
 * tests see which calls were made. startMain waits for a new getPurchases call, so price lookup
 * and purchase restore have run before any assertion. The tests cover storing the price, restoring
 * an owned or unowned purchase, the premium dialog and its buy calls, when no dialog appears,
 * onActivityResult for request code 1001, the showPremium flag on resume, and the hand-off from
 * the player through OnBoardingMainActivity. AppConfig's premium fields are static, so setUp
 * clears them.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.widget.TextView;

import com.a.a.a.BillingServiceStandIn;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.crafts.activity.playerActivity;
import com.ixnonor.crafts.model.Article;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The premium upgrade through the billing service (its stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * The product id that MainActivity is expected to store in AppConfig.premiumSku and buy.
     */
    private static final String SKU = "rstream_premium__iap";
    /**
     * A purchase record for SKU with purchaseState 0. It is used both as an owned item and as the
     * data of a purchase result.
     */
    private static final String DATA = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"t1\",\"orderId\":\"o1\",\"purchaseState\":0}";
    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept so that tests can pause and resume the same MainActivity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = AppHost.start();
        BillingServiceStandIn.reset();
        AppConfig.premiumUser = false;
        AppConfig.premiumPrice = null;
        AppConfig.premiumPriceMicros = null;
        AppConfig.premiumSku = null;
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts MainActivity as the splash screen does and waits until it has restored purchases. */
    private MainActivity startMain(Intent intent) {
        // A count taken before the build lets the wait detect a new getPurchases call. One test
        // starts MainActivity twice, and the log keeps both calls.
        final int before = storeCalls("getPurchases");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(AppHost.waitFor(() -> storeCalls("getPurchases") > before));
        return controller.get();
    }

    private static int storeCalls(String call) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingStandIn")) {
            // Matches by prefix: "getBuyIntent" counts every buy call, while "getBuyIntent
            // <package> <sku>" counts only those for that package and product.
            n += item.msg.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    private static List<AlertDialog> dialogsTitled(String title) {
        List<AlertDialog> found = new ArrayList<>();
        // Scans every dialog shown in the test, not only the latest, so a second welcome would be
        // counted. String.valueOf turns a missing title into "null", which matches no title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    private static Dialog premiumDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only if it is showing and holds premiumcardview, and null
        // otherwise, so a null result means no premium dialog is up.
        return d != null && d.isShowing() && d.findViewById(R.id.premiumcardview) != null ? d : null;
    }

    @Test
    public void bindingStoresThePriceThenRestoresAnUnpaidUser() {
        // A stale premium flag is seeded so that the test can show a restore with nothing owned
        // clears it.
        prefs.edit().putBoolean("premiumapp", true).apply();
        startMain(new Intent(app, MainActivity.class));
        assertEquals(SKU, AppConfig.premiumSku);
        assertEquals(BillingServiceStandIn.PRICE, AppConfig.premiumPrice);
        assertEquals("4990000", AppConfig.premiumPriceMicros);
        // The price is also saved to preferences, as display text and in micros.
        assertEquals("$4.99", prefs.getString("monthlyPrice", null));
        assertEquals("4990000", prefs.getString("price_macro", null));
        // nothing owned: the stale premium flag is cleared
        assertFalse(AppConfig.premiumUser);
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    @Test
    public void anOwnedPremiumItemIsRestoredWithOneWelcomeBack() {
        // With SKU owned, restore makes the user premium and shows exactly one welcome-back
        // dialog.
        BillingServiceStandIn.addOwnedItem(SKU, DATA, "sig");
        startMain(new Intent(app, MainActivity.class));
        assertTrue(AppConfig.premiumUser);
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(1, dialogsTitled("Welcome back, premium member!").size());

        // OK restarts the main screen, which restores again without a second welcome
        dialogsTitled("Welcome back, premium member!").get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK starts MainActivity again with target "none". Running that start restores the
        // purchase again, but the count of welcome dialogs stays at 1.
        final Intent[] restart = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (restart[0] = AppHost.nextStarted(controller.get())) != null));
        assertEquals("none", restart[0].getStringExtra("target"));
        startMain(restart[0]);
        assertTrue(AppConfig.premiumUser);
        assertEquals(1, dialogsTitled("Welcome back, premium member!").size());
    }

    @Test
    public void thePremiumDialogShowsThePricesAndEitherCardStartsThePurchase() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // For a user without premium, the favs menu item opens the premium dialog.
        shadowOf(main).clickMenuItem(R.id.favs);
        Dialog dialog = premiumDialog();
        assertNotNull(dialog);
        assertEquals("$4.99", ((TextView) dialog.findViewById(R.id.textPrice)).getText().toString());
        TextView before = dialog.findViewById(R.id.textPriceOFF);
        assertEquals("$9.98", before.getText().toString());
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("50% OFF", ((TextView) dialog.findViewById(R.id.textPriceOFFpercentage)).getText().toString());

        // Each card makes one getBuyIntent call, the first for this package and SKU. The test's
        // billing service returns no buy intent, so no purchase screen starts.
        dialog.findViewById(R.id.premiumcardview).performClick();
        assertEquals(1, storeCalls("getBuyIntent " + app.getPackageName() + " " + SKU));
        dialog.findViewById(R.id.maincardview).performClick();
        assertEquals(2, storeCalls("getBuyIntent"));
        // no buy intent: nothing is started and the user stays unpaid
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(AppConfig.premiumUser);
    }

    @Test
    public void noPremiumDialogWithoutAPriceOrForAPremiumUser() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        AppConfig.premiumPrice = null;
        // Both the /premium and /buypremium deep links are tried. No dialog shows while
        // premiumPrice is null, and none shows for a premium user.
        main.handleDeepLink("http://nailartrstream.in/premium", "push", main);
        assertNull(premiumDialog());
        AppConfig.premiumPrice = "$4.99";
        AppConfig.premiumUser = true;
        main.handleDeepLink("http://nailartrstream.in/buypremium", "push", main);
        assertNull(premiumDialog());
    }

    @Test
    public void aPurchaseResultMakesTheUserPremiumAndIsLogged() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // A well-formed result: RESPONSE_CODE 0, the purchase data and a signature, delivered for
        // request code 1001 with RESULT_OK.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", "sig");
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, data);
        assertTrue(AppConfig.premiumUser);
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(1, dialogsTitled("Welcome to Premium!").size());
        assertTrue(AppHost.waitFor(() -> {
            for (Map<String, String> hit : ((AnalyticsApplication) app).getDefaultTracker().hits) {
                // The purchase is logged to the tracker as an event with category "User purchased
                // premium" and the SKU as its action; &ec and &ea are the event category and
                // action keys.
                if ("User purchased premium".equals(hit.get("&ec")) && SKU.equals(hit.get("&ea"))) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aBadPurchaseResultChangesNothing() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // Each call fails in a different way: a cancelled result, OK without data, purchase data
        // with no product, and an unrelated request code 1002. None of them may grant premium.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", DATA);
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_CANCELED, data);
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, null);
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        shadowOf(main).callOnActivityResult(1002, Activity.RESULT_OK, data);
        assertFalse(AppConfig.premiumUser);
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertTrue(dialogsTitled("Welcome to Premium!").isEmpty());
    }

    @Test
    public void showPremiumOnResumeStartsThePurchaseOnce() {
        startMain(new Intent(app, MainActivity.class));
        // With showPremium set, the next resume makes one buy call and clears the flag, so a later
        // resume makes none.
        prefs.edit().putBoolean("showPremium", true).apply();
        controller.pause().resume();
        assertEquals(1, storeCalls("getBuyIntent"));
        assertFalse(prefs.getBoolean("showPremium", true));
        controller.pause().resume();
        assertEquals(1, storeCalls("getBuyIntent"));
    }

    @Test
    public void thePlayersPremiumCardHandsThePurchaseToMainActivity() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // Pausing MainActivity leaves it in the background while the player runs, as when the
        // player is opened from it.
        controller.pause();
        Article video = Article.listFrom("[{\"videoId\":\"EyeSmoky001\",\"title\":\"Soft Smoky Eye\",\"time\":\"05:12\",\"category\":\"Eyes\"}]").get(0);
        playerActivity player = Robolectric.buildActivity(playerActivity.class,
                new Intent(main, playerActivity.class).putExtra("object", video).putExtra("pos", 0)).setup().get();
        // With firstfav set, this single tap already brings up the premium dialog; in
        // PlayerActivityTest the first tap only adds a favourite.
        prefs.edit().putBoolean("firstfav", true).apply();
        player.findViewById(R.id.imagefav1sd).performClick();
        premiumDialog().findViewById(R.id.premiumcardview).performClick();

        // The player's premium card does not buy itself. It starts OnBoardingMainActivity with
        // "fromCardView". That activity sets showPremium, starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes.
        Intent onboarding = AppHost.nextStarted(player);
        assertEquals(OnBoardingMainActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals("fromCardView", onboarding.getStringExtra("fromCardView"));
        OnBoardingMainActivity handover = Robolectric.buildActivity(OnBoardingMainActivity.class, onboarding).setup().get();
        assertTrue(prefs.getBoolean("showPremium", false));
        Intent back = AppHost.nextStarted(handover);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(handover.isFinishing());

        // The buy call waits for MainActivity to resume, where the showPremium flag triggers
        // exactly one getBuyIntent.
        assertEquals(0, storeCalls("getBuyIntent"));
        controller.resume();
        assertEquals(1, storeCalls("getBuyIntent"));
    }
}
