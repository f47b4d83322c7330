/*
 * Launches SplashScreen as the launcher entry and checks what it starts next. Without the
 * storage-write permission, it first shows a dialog and then requests the permission. It opens
 * MainActivity whether the answer is denied or granted, with no link extra. When the permission is
 * already held, it applies the premium look from shared preferences. It then opens MainActivity
 * after a delay, passing on the launch intent's link extra. Steps are polled with AppHost.waitFor
 * because none of them happen during setup.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    /**
     * Adds the launcher action, category and component to the caller's intent, so any extras
     * already on it reach the activity.
     */
    private SplashScreen launch(Intent launch) {
        launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
    }

    /**
     * The one-element array lets the lambda hand back the intent it polled for. The assertions
     * fail if nothing is started, or if something other than MainActivity is.
     */
    private static Intent main(SplashScreen splash) {
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted(splash)) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void withoutPermissionPromptsThenOpensMainDeniedOrGranted() {
        // The same path runs once per answer. reset clears the previous pass's dialog so the wait
        // only sees this launch's.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            ShadowAlertDialog.reset();
            SplashScreen splash = launch(new Intent());
            assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertNull("nothing before the prompt", AppHost.nextStarted(splash));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(AppHost.waitFor(() -> AppHost.nextStarted(splash) != null)); // the system prompt
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
            if (result == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(asked);
            }
            // The answer is delivered by hand with request code 224, since nothing answers the
            // prompt here.
            splash.onRequestPermissionsResult(224, asked, new int[]{result});
            assertFalse(main(splash).hasExtra("link"));
        }
    }

    @Test
    public void withPermissionOpensMainAfterDelayWithLinkAndPremiumLook() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, unlike apply, so the flag is in place before the activity
        // is built on the next line.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("premiumapp", true).commit();
        SplashScreen splash = launch(new Intent().putExtra("link", "nailartrstream.in/articles"));

        // The premium flag sets the layout background to this colour and the label text to
        // PREMIUM.
        assertEquals(0xFFD6B47D, ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        // Checked before main() waits: MainActivity is not started during setup, only after the
        // delay.
        assertNull("not at once", AppHost.nextStarted(splash));
        assertEquals("nailartrstream.in/articles", main(splash).getStringExtra("link"));
        assertTrue("the splash closes after", AppHost.waitFor(splash::isFinishing));
    }
}
