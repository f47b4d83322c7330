package com.ixnonor.crafts.onboarding_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.activity.SplashScreen;

/**
 * A pass-through screen. From the player's premium card (extra "fromCardView") it sets the
 * "showPremium" preference and returns to MainActivity, whose onResume then starts the purchase.
 * From LanguageActivity after onboarding it goes on to the splash screen.
 */
public class OnBoardingMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getIntent().hasExtra("fromCardView")) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showPremium", true).apply();
                // back to the MainActivity already running, which holds the billing connection
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, SplashScreen.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
