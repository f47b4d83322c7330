/*
 * Plays one article's video in a full-screen YouTube player and shows its title, time, tag chips,
 * a description fetched from the server and a favourite toggle. onCreate applies the saved
 * language, reads the Article from the intent, starts player initialization and builds the views.
 * The player callbacks store the player, load the first entry of videoIds and record fullscreen
 * state, which onBackPressed, onConfigurationChanged, onResume and onDestroy then act on. The
 * initializing flag is set by onCreate, cleared by both initialization callbacks and read by
 * onResume. Non-premium users who tap the favourite icon again after their first use are offered
 * premium through a dialog that leads to onboarding.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.flexbox.FlexboxLayout;
import android.support.design.widget.Snackbar;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.AppConfig;
import com.ixnonor.crafts.model.Article;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class playerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {

    /**
     * Set in onCreate; onActivityResult and onResume initialize it again with the same key and
     * this activity as listener.
     */
    YouTubePlayerView youTubePlayerView;
    /**
     * Stays null until onInitializationSuccess runs, so onBackPressed and onResume check it before
     * use.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Mirrors the player's fullscreen state: set from onFullscreen, and cleared by onBackPressed
     * when it leaves fullscreen itself.
     */
    boolean fullscreen = false;
    boolean initializing = false;
    Article video;
    /**
     * Holds just the current article's id, added in onCreate; onInitializationSuccess loads the
     * entry at index 0.
     */
    ArrayList<String> videoIds = new ArrayList<>();
    /**
     * Instance copy used by the favourite click listener to read and set the "firstfav" flag.
     */
    SharedPreferences preferences;
    TextView descriptionText;
    /**
     * Built in onCreate; supplies the HTTP client, URL parameters and the favourites database used
     * across the activity.
     */
    AppConfig app;
    private FirebaseAnalytics analytics;


    /**
     * Returns the first locale of the configuration on API 24 and later, and the single legacy
     * locale field before that; returns null if reading it throws.
     */
    private Locale getLocale(Configuration config) {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locale;
    }

    /**
     * Builds a dialog the user cannot dismiss by tapping outside, so they must choose Retry or
     * Cancel. Returns null if building fails.
     */
    private AlertDialog createNoConnectionDialog(final Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the network again and, if still offline, builds and
                                // shows a fresh dialog, so the prompt repeats until a connection
                                // exists or the user cancels.
                                if (!isNetworkConnected(context)) {
                                    createNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Loads the bundled Roboto Black asset each call, returning null if the asset cannot be read.
     */
    public Typeface getRobotoBlackTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Changes the locale only when the current language is English and differs from the requested
     * one. Example: current "en-US" and requested "fr" switches to French; current "de" and
     * requested "fr" leaves everything as it is.
     */
    public void applyLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale localeCurrent = getLocale(configuration);

            // Only switch away from the default English configuration
            if (localeCurrent != null) {
                if (!localeCurrent.equals(locale)) {
                    Locale english = new Locale("en");
                    if (localeCurrent.getLanguage().equals(english.getLanguage())) {
                        // Sets the JVM default too, so later locale-dependent formatting follows
                        // the chosen language.
                        Locale.setDefault(locale);
                        // Copies the configuration before editing it, then pushes the copy back
                        // through updateConfiguration so later string lookups use it.
                        configuration = new Configuration(configuration);
                        // setLocale exists from API 17 on; on older devices only the default
                        // locale changes and the copy keeps its original locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            configuration.setLocale(locale);
                        }
                        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Cleared so that onResume tries again; an error the user can put right gets its dialog,
        // whose result (request 1) initializes again.
        initializing = false;
        try {
            if (youTubeInitializationResult.isUserRecoverableError()) {
                // Request code 1 here must match the check in onActivityResult.
                youTubeInitializationResult.getErrorDialog(this, 1).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Saved so back handling, rotation, resume and destroy can control this player.
        youTubePlayer = player;
        initializing = false;
        // Expects onCreate to have added the article's id at index 0.
        player.loadVideo(videoIds.get(0));
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.addFullscreenControlFlag(4);
        // Routes fullscreen changes to onFullscreen so the fullscreen field stays in step with the
        // player.
        player.setOnFullscreenListener(this);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
        // When leaving fullscreen while in landscape, the orientation lock is dropped so the
        // device orientation decides again.
        if (!isFullscreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Requests "<homeurl>?rurl=<videoId>&versionCode=<versionCode>" plus the app's extra URL
     * parameters. On success the body must be a JSON array; its first string becomes the
     * description text.
     */
    void loadHomeText(String videoId) {
        try {
            String homeurl = getString(R.string.homeurl);
            String url = homeurl + "?rurl=" + videoId + "&versionCode=" + AppConfig.versionCode + app.getUrlParameters(this);
            app.getHttpClient().get(this, url, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String response = null;
                    try {
                        response = new String(responseBody);

                        // Any non-array body or empty array throws here and is only printed,
                        // leaving the description unchanged.
                        JSONArray array = new JSONArray(response);
                        descriptionText.setText(array.getString(0));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes the whole list to JSON with Gson and stores it under "favourites", replacing the
     * previous value; apply writes it asynchronously.
     */
    public void saveFavourites(ArrayList<Article> articles) {
        try {
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("favourites", new com.google.gson.Gson().toJson(articles));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for premium users. It logs analytics, builds the offer dialog with prices, and
     * shows it only when a premium price is known.
     */
    public void showPremiumDialog() {
        if (!AppConfig.premiumUser) {
            try {
                try {
                    Bundle extras = new Bundle();
                    SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    extras.putString("language", preferences.getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("premiumDialogPlayerActivity", extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (AppConfig.premiumUser) {
                        AppConfig.track("Premium", "premium dialog shown", " Country- " + AppConfig.currency, true);
                    } else {
                        AppConfig.track("Premium", "premium dialog shown", " Country- " + AppConfig.currency, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Dialog dialog = new Dialog(playerActivity.this);
                dialog.setCancelable(true);
                try {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.setContentView(R.layout.flash_dialog_premium);

                CardView cardView = (CardView) dialog.findViewById(R.id.premiumcardview);
                CardView cardimageview = (CardView) dialog.findViewById(R.id.premiumcardImage);
                CardView maincardView = (CardView) dialog.findViewById(R.id.maincardview);


                TextView text = (TextView) dialog.findViewById(R.id.textFlash);
                text.setTypeface(getRobotoRegularTypeface(this));

                try {
                    text.setText(getString(R.string.premium_desc2));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView textFlash2 = (TextView) dialog.findViewById(R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));

                TextView textView = (TextView) dialog.findViewById(R.id.textView);
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                textView.setText(R.string.discovered_premium);

                TextView topchiptext = (TextView) dialog.findViewById(R.id.topchiptext);
                topchiptext.setTypeface(getRobotoRegularTypeface(this));

                TextView price = (TextView) dialog.findViewById(R.id.textPrice);
                price.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));

                TextView priceOff = (TextView) dialog.findViewById(R.id.textPriceOFF);
                priceOff.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                priceOff.setPaintFlags(priceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                TextView priceOffPercentage = (TextView) dialog.findViewById(R.id.textPriceOFFpercentage);
                priceOffPercentage.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                String priceText = null;
                try {
                    // Drops a ".00" suffix unless ",00" also appears. Example: "$5.00" becomes
                    // "$5", while "1,000.00" keeps its decimals because it contains ",00".
                    priceText = AppConfig.premiumPrice;
                    if (priceText.contains(".00")) {
                        if (!priceText.contains(",00")) {
                            priceText = priceText.replace(".00", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                price.setText(priceText);

                String initialPricePercentage = "50";
                // The price arrives in micros: "4990000" gives 4.99 after dividing by 1,000,000.
                float initialPrice = (float) Float.parseFloat(AppConfig.premiumPriceMicros);
                float initialPriceMicro = (float) initialPrice / 1000000;

                float percent = (float) Float.parseFloat(initialPricePercentage);
                // Shows a fake "original" price as if the real one were discounted by percent.
                // Example: 4.99 / (1 - 50/100) = 9.98, shown struck through next to "50% OFF".
                float newPriceMicro = (float) initialPriceMicro / (1 - (percent / 100));

                // True for any percent between 0 and 100 and a positive price; with a zero price
                // both sides are 0, so the percentage label is hidden.
                if (newPriceMicro > initialPriceMicro) {
                    priceOffPercentage.setText(String.format("%.0f", percent) + "% OFF");
                    // Keep only the currency symbols of the formatted price
                    String replacedValue = AppConfig.premiumPrice.replace(".", "").replaceAll("\\d", "");
                    String sNewPrice = replacedValue + String.format("%.2f", newPriceMicro);

                    if (sNewPrice.contains(".00")) {
                        if (!sNewPrice.contains(",00")) {
                            sNewPrice = sNewPrice.replace(".00", "");
                        }
                    }

                    priceOff.setText(sNewPrice);
                } else {
                    priceOffPercentage.setVisibility(View.GONE);
                }


                // The button card and the whole main card behave the same: track the tap, open
                // onboarding with the "fromCardView" extra, then dismiss this dialog.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (AppConfig.premiumUser == true) {
                                AppConfig.track("Premium", "buy premium from dialog", " Country- " + AppConfig.currency, false);
                            } else {
                                AppConfig.track("Premium", "buy premium from dialog", " Country- " + AppConfig.currency, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent intent = new Intent(playerActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView", "fromCardView");
                            // The dialog is dismissed only after startActivity returns; if
                            // starting fails, the outer catch skips the dismiss and the dialog
                            // stays open.
                            startActivity(intent);

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                maincardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (AppConfig.premiumUser == true) {
                                AppConfig.track("Premium", "buy premium from dialog", " Country- " + AppConfig.currency, false);
                            } else {
                                AppConfig.track("Premium", "buy premium from dialog", " Country- " + AppConfig.currency, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent intent = new Intent(playerActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView", "fromCardView");
                            startActivity(intent);

                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The same price check guards the favourite click, so the dialog is not offered
                // when no price has been loaded, though the tracking above still runs.
                if (!(AppConfig.premiumPrice == null) && !(AppConfig.premiumPrice.isEmpty()) && !(AppConfig.premiumPrice.equals("0"))) {
                    dialog.show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the check itself throws, so a failing connectivity query never shows the
     * offline dialog.
     */
    public boolean isNetworkConnected(Context context) {
        boolean isConnected = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            isConnected = ni != null && ni.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Shows the blocking offline dialog when there is no active, connected network; otherwise does
     * nothing.
     */
    public void checkConnection(Context context) {
        try {
            if (!isNetworkConnected(context)) {
                createNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Typeface getRobotoRegularTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored: any return from the error dialog triggers a new
        // initialization.
        if (requestCode == 1) {
            youTubePlayerView.initialize(getString(R.string.youtubekey), this);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // With the player fullscreen, Back first leaves fullscreen and releases the landscape
            // lock instead of closing the activity; a second Back then finishes it.
            if (fullscreen && youTubePlayer != null) {
                youTubePlayer.setFullscreen(false);
                fullscreen = false;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If leaving fullscreen throws, Back still falls through to the default behaviour so
            // the user is not stuck.
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            int orientation = newConfig.orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Rotating to landscape forces the player into fullscreen; before the player
                    // exists this throws and is only printed. Portrait makes no change, since
                    // leaving fullscreen is handled in onFullscreen and onBackPressed.
                    youTubePlayer.setFullscreen(true);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {


            // Runs before super.onCreate and setContentView so that strings and layouts are
            // resolved in the saved language; "en" needs no change.
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            String langPref = preferences.getString("languageset", "en");
            Locale locale = Locale.forLanguageTag(langPref);
            if (!langPref.equals("en")) {
                applyLocale(this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        try {
            // Hides the status bar for the whole window before the layout is set.
            final int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(flags, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_player);

        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If this throws, app stays null, and every later use of app throws inside its own try
            // block.
            app = new AppConfig(this, null, analytics);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before the article is read, so the offline dialog appears over a screen that still
        // loads; its Cancel finishes this activity.
        checkConnection(this);
        video = (Article) getIntent().getSerializableExtra("object");
        // The position from the list picks which colour pair the tag chips use.
        int pos = getIntent().getIntExtra("pos", 0);

        try {
            // If the intent had no article, this throws and videoIds stays empty.
            videoIds.add(video.getVideoId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Marks an initialization as pending so the first onResume does not start a second one. It
        // is cleared when the initialization succeeds or fails.
        initializing = true;
        youTubePlayerView.initialize(getString(R.string.youtubekey), this);
        final TextView title = (TextView) findViewById(R.id.maintitle);
        try {
            title.setText(video.getTitle().toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle extras = new Bundle();
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            extras.putString("language", preferences.getString("languageset", "en"));
            FirebaseAnalytics.getInstance(this).logEvent("playerAcitvityOpened", extras);
        } catch (Exception e) {
            e.printStackTrace();
        }

        descriptionText = (TextView) findViewById(R.id.descText);
        TextView time = (TextView) findViewById(R.id.timetext);
        try {
            time.setText(video.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setTypeface(getRobotoBlackTypeface(this));
        time.setTypeface(getRobotoRegularTypeface(this));
        descriptionText.setTypeface(getRobotoRegularTypeface(this));

        final ImageView imageView = (ImageView) findViewById(R.id.imagefav1sd);
        try {
            // Favourites are keyed by the upper-cased title, the same key used by the add and
            // remove calls below.
            if (!app.favouritesDb.isFavourite(video.getTitle().toUpperCase())) {
                imageView.setImageResource(R.drawable.favwhite);
            } else {
                imageView.setImageResource(R.drawable.fav_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Non-premium users may only add one favourite before being offered premium
                    if (!(AppConfig.premiumUser) && preferences.getBoolean("firstfav", false) && !(AppConfig.premiumPrice == null) && !(AppConfig.premiumPrice.isEmpty()) && !(AppConfig.premiumPrice.equals("0"))) {

                        showPremiumDialog();
                        try {
                            Bundle extras = new Bundle();
                            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                            extras.putString("language", preferences.getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(playerActivity.this).logEvent("favouriteSecondClickBlocked", extras);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Set before the toggle, so the flag is recorded even if the database
                            // calls below throw.
                            preferences.edit().putBoolean("firstfav", true).apply();

                            if (!app.favouritesDb.isFavourite(video.getTitle().toUpperCase())) {
                                app.favouritesDb.addFavourite(video.getTitle().toUpperCase(), video);
                                imageView.setImageResource(R.drawable.fav_icon);
                                Snackbar.make(imageView, "Video added to your favourites", Snackbar.LENGTH_SHORT).show();
                                // Each change rewrites the full favourites list to preferences,
                                // keeping that copy in step with the database.
                                saveFavourites(app.favouritesDb.getAllFavourites());
                            } else {
                                imageView.setImageResource(R.drawable.favwhite);
                                app.favouritesDb.removeFavourite(video.getTitle().toUpperCase(), video);
                                Snackbar.make(imageView, "Video removed from your favourites", Snackbar.LENGTH_SHORT).show();
                                saveFavourites(app.favouritesDb.getAllFavourites());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Logged on every tap, whether the tap toggled the favourite or was blocked.
                    try {
                        Bundle extras = new Bundle();
                        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                        extras.putString("language", preferences.getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(playerActivity.this).logEvent("favouriteClick", extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            FlexboxLayout group = (FlexboxLayout) this.findViewById(R.id.flexibox);

            // Cleared first so only this article's tags are shown as chips.
            group.removeAllViews();

            for (int i = 0; i < video.getTags().size(); i++) {

                final ViewGroup newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.topchip_new_chips, group, false);
                TextView topchiptext = (TextView) newView.findViewById(R.id.topchiptext);
                topchiptext.setText(video.getTags().get(i));
                topchiptext.setTypeface(getRobotoRegularTypeface(this));


                // All chips share one colour pair chosen by position. Example: pos 7 with 3
                // background colours gives index 1. The text colour list needs at least as many
                // entries as the background list.
                int colorIndex = pos % video.getBackgroundColors().size();

                topchiptext.setTextColor(Color.parseColor(video.getTextColors().get(colorIndex)));

                CardView topchipview = (CardView) newView.findViewById(R.id.topchipview);
                topchipview.setCardBackgroundColor(Color.parseColor(video.getBackgroundColors().get(colorIndex)));
                // Copied to a final local so the click listener can read this chip's tag later.
                final int index = i;
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // The pulse lasts 300 ms, but the tag screen is opened as the
                            // animation starts, not when it ends.
                            YoYo.with(Techniques.Pulse).withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                                    try {
                                        String tag = video.getTags().get(index);
                                        try {
                                            // Opens the main screen on its video fragment,
                                            // filtered by this tag, which is passed as code, name
                                            // and tag.
                                            Intent intent = new Intent(playerActivity.this, com.ixnonor.beautyvideos.activity.MainActivity.class);
                                            intent.putExtra("videofragment", true);
                                            intent.putExtra("code", tag);
                                            intent.putExtra("name", tag);
                                            intent.putExtra("sliding", "true");
                                            intent.putExtra("tag", tag);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                                }
                            }).duration(300).playOn(newView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle extras = new Bundle();
                            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                            extras.putString("language", preferences.getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(playerActivity.this).logEvent("playerActivityTagClick", extras);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
                group.addView(newView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throws, and is only printed, when videoIds is empty because the intent had no
            // article.
            AppConfig.track("Player page loaded", videoIds.get(0), "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppConfig.track("Video played name", video.getTitle(), "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside any try; with a null article this throws and onCreate does not complete.
        loadHomeText(video.getVideoId());

    }

    @Override
    protected void onDestroy() {
        try {
            // Both steps share one try, so if closing the database throws, youTubePlayer.release() is
            // not reached.
            app.favouritesDb.close();
            youTubePlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Nothing happens while youTubePlayer.isPlaying() is true. Otherwise, unless an initialization
            // is pending, any existing player gets a() and the view is initialized again.
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {

            } else if (!initializing) {
                if (youTubePlayer != null) {
                    youTubePlayer.release();
                }
                // The released player stays in youTubePlayer until onInitializationSuccess
                // replaces it with the new one.
                youTubePlayerView.initialize(getString(R.string.youtubekey), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
