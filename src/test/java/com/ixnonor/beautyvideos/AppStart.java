package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.activity.SplashScreen;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app from its launcher activity as Android would, with
 * the stand-in servers running, answers the permission prompt as a user would, runs it until the
 * home screen (or the screen a link leads to) shows, prints the texts on screen and saves a screenshot. Not a test of its own: run
 * it with -Dtest=AppStart (optionally -Dlink=... as a notification tap hands it over).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void start() throws Exception {
        final Application app = AppHost.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch.putExtra("link", link);
        }
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        System.out.println("Splash screen: " + AppHost.texts(splash.getWindow().getDecorView()));

        // the storage permission prompt: the user taps OK, then allows it
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(prompt).getMessage());
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(224, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        final Intent[] next = new Intent[1];
        // the first started intent is the system's permission prompt; then comes the main screen
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted(splash)) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName())));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // the home screen, or the screen a link leads to, once it shows its content
        assertTrue("first screen shown", AppHost.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_switch);
            return shown != null && shown.getView() != null && !AppHost.texts(shown.getView()).isEmpty();
        }));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen started with link: " + next[0].getStringExtra("link"));
        System.out.println("Screen: " + AppHost.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
