/*
 * Lets the user pick the app language from a list the server sends, then saves the choice and
 * moves on to the next screen. onCreate starts fetchLanguages through handleLanguageAction. When
 * more than one language comes back, showAvailableLanguages shows a radio button for each.
 * Otherwise "en" is forced and the picker is skipped. Checking a button sets selectedLanguage and
 * moves the push topic subscription at once. The Done card saves selectedLanguage to both
 * preference stores, applies the locale, and then loads the home feed through openHomeUrl. Network
 * failures, at either step, open createRetryDialog with the action that failed.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.AppConfig;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.beautyvideos.activity.SplashScreen;
import com.ixnonor.crafts.utils.LocaleContextHelper;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity {
    /**
     * Codes parsed from the stored "appLanguages" JSON. It stays null until showAvailableLanguages
     * parses a stored list successfully.
     */
    JSONArray languages;
    SharedPreferences prefs;
    RadioGroup languageGroup;
    AppConfig controller;
    CardView doneCard;
    ProgressWheel progressWheel;
    TextView langText;
    /**
     * The code the Done card saves. It keeps "en" unless the radio group's listener runs, so
     * saving without any check event stores English.
     */
    String selectedLanguage = "en";
    /**
     * Read from the launching intent. It picks the next screen after saving, and tells the Cancel
     * button to record "notLangLoaded".
     */
    boolean fromOnBoarding = false;

    /**
     * Reads the first locale from the configuration: the single locale field before API 24, the
     * first entry of the locale list from API 24 on. It returns null if reading throws, and
     * setAppLocale then leaves the configuration untouched.
     */
    private Locale getAppLocale(Configuration config) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                return config.locale;
            else
                return config.getLocales().get(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a non-cancelable dialog whose Retry button repeats the action that failed, either
     * "loadingLang" or "doneClick". It returns null if building throws. The context must be an
     * Activity, because Cancel casts it in order to finish it.
     */
    private AlertDialog createRetryDialog(final Context context, final String action) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the network again first. Pressing it while still
                                // offline builds and shows a fresh dialog, so the user loops until
                                // connected or cancels.
                                if (isNetworkAvailable(context)) {
                                    if (action.equals("loadingLang")) {
                                        fetchLanguages();
                                    } else if (action.equals("doneClick")) {
                                        try {
                                            String home_url = getString(R.string.homeurl);
                                            // The language was already saved when Done was
                                            // clicked, so a retry only repeats the home request,
                                            // with the same versionCode plus parameters query.
                                            openHomeUrl(home_url + "?versionCode=" + AppConfig.versionCode + controller.getUrlParameters(LanguageActivity.this), false);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                } else {
                                    createRetryDialog(context, action).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Only in the onboarding flow does Cancel leave a "notLangLoaded"
                                // flag in the package preferences before finishing. Outside
                                // onboarding it simply closes the screen.
                                if (fromOnBoarding) {
                                    prefs.edit().putBoolean("notLangLoaded", true).apply();
                                }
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
     * The entry point for both network actions. When a connection is reported it runs the action
     * directly; when none is, it shows the retry dialog for that action. Any action string other
     * than the two known ones does nothing while online.
     */
    public void handleLanguageAction(final Context context, final String action) {
        try {
            if (isNetworkAvailable(context)) {
                if (action.equals("loadingLang")) {
                    fetchLanguages();
                } else if (action.equals("doneClick")) {
                    try {
                        String home_url = getString(R.string.homeurl);
                        openHomeUrl(home_url + "?versionCode=" + AppConfig.versionCode + controller.getUrlParameters(LanguageActivity.this), false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } else {
                createRetryDialog(context, action).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the running resources to the given locale, but only when the current locale differs
     * from it and its language is English. Example: with current en_US and chosen de, the two
     * differ and the language is "en", so it switches. With current de and chosen fr, nothing
     * changes. With current en_US and chosen Locale "en", the two still differ because the country
     * is compared, so it switches.
     */
    public void setAppLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale currentLocale = getAppLocale(configuration);
            if (currentLocale == null) {
                return;
            }
            if (!currentLocale.equals(locale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(locale);
                // Works on a copy, so the configuration object returned by getResources is not
                // changed in place before updateConfiguration applies it.
                configuration = new Configuration(configuration);
                // Below API 17 only the JVM default locale changes, and the copied configuration
                // is applied with its locale unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(locale);
                }
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the home feed. On success it tries to store the body and then always leaves this
     * screen. On failure it offers a retry for "doneClick". The closeable argument is not read.
     */
    void openHomeUrl(final String home_url, final Boolean closeable) {
        try {
            controller.getHttpClient().get(this, home_url, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        // only a valid JSON array gets stored
                        new JSONArray(response);
                        controller.storage.save(response, "main");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is a separate try from the save, so a body that is not a JSON array is
                    // not stored but still leads to the next screen.
                    try {
                        // Onboarding continues to the onboarding screen. Otherwise the splash
                        // screen starts with a "target" extra of "none". Both get new-task and
                        // clear-top flags, and this activity finishes first.
                        if (fromOnBoarding) {
                            Intent intent = new Intent(LanguageActivity.this, OnBoardingMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            finish();
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LanguageActivity.this, SplashScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("target", "none");
                            finish();
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    try {
                        // Every failed status, with or without a body, ends in the same retry
                        // dialog for "doneClick".
                        createRetryDialog(LanguageActivity.this, "doneClick").show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reports whether the system's active network exists and is connected.
     */
    public boolean isNetworkAvailable(final Context context) {
        try {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the query throws, it answers true. The caller then goes ahead with the request, and a
        // real outage reaches the request's onFailure, which shows the retry dialog.
        return true;
    }

    /**
     * Runs before onCreate, while prefs is still unset, so it reads "languageset" from the default
     * shared preferences. The Done click mirrors the choice there. The base context is wrapped
     * with that locale before the activity inflates any layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("languageset", "en");
            Context context = LocaleContextHelper.wrap(newBase, Locale.forLanguageTag(language));
            super.attachBaseContext(context);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    void fetchLanguages() {
        try {
            // The URL is the language_url string, then the package name, then whatever parameters
            // the controller adds.
            String lang_url = getString(R.string.language_url) + getPackageName() + controller.getLanguageUrlParameters(this);
            controller.getHttpClient().get(this, lang_url, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        // The raw body is stored before parsing, so "appLanguages" holds it even
                        // if the parse below fails. showAvailableLanguages reads it back from
                        // there.
                        prefs.edit().putString("appLanguages", response).apply();
                        // A picker is only worth showing for two or more codes. Example:
                        // {"languages":["en","de"]} has length 2 and shows the list.
                        // {"languages":["de"]} has length 1 and takes the else branch. A missing
                        // "languages" key throws, is caught, and leaves the wheel visible.
                        if (new JSONObject(response).getJSONArray("languages").length() > 1) {
                            langText.setVisibility(View.GONE);
                            doneCard.setVisibility(View.VISIBLE);
                            progressWheel.setVisibility(View.INVISIBLE);
                            showAvailableLanguages();
                            prefs.edit().putBoolean("multiplelanguages", true).apply();
                        } else {
                            // With zero or one language, the picker is skipped: English is forced
                            // into the package preferences and the controller, then onboarding or
                            // MainActivity starts.
                            prefs.edit().putBoolean("multiplelanguages", false).apply();
                            prefs.edit().putString("languageset", "en").apply();
                            // apply updates the in-memory preferences at once, so this read
                            // already returns the "en" just written.
                            controller.language = prefs.getString("languageset", "en");
                            if (fromOnBoarding) {
                                Intent intent = new Intent(LanguageActivity.this, OnBoardingMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("target", "none");
                                finish();
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    try {
                        createRetryDialog(LanguageActivity.this, "loadingLang").show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a radio button for each code in the stored list, then checks the button of the saved
     * language. It only makes buttons visible and never hides any. Codes with no case here, such
     * as "sv", are ignored.
     */
    public void showAvailableLanguages() {

        String appLanguages = prefs.getString("appLanguages", "");
        // An empty or unparsable stored value leaves languages unchanged. If it is still null,
        // length() throws inside the loop's try, and the checked state below is still set.
        if (!appLanguages.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(appLanguages);
                languages = jsonObject.getJSONArray("languages");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            RadioButton english = (RadioButton) findViewById(R.id.english);
            RadioButton german = (RadioButton) findViewById(R.id.german);
            RadioButton polish = (RadioButton) findViewById(R.id.polish);
            RadioButton spanish = (RadioButton) findViewById(R.id.spanish);
            RadioButton dutch = (RadioButton) findViewById(R.id.dutch);
            RadioButton italian = (RadioButton) findViewById(R.id.italian);
            RadioButton russian = (RadioButton) findViewById(R.id.russian);
            RadioButton japanese = (RadioButton) findViewById(R.id.japanese);
            RadioButton portuguese = (RadioButton) findViewById(R.id.portuguese);
            RadioButton french = (RadioButton) findViewById(R.id.french);
            RadioButton arabic = (RadioButton) findViewById(R.id.arabic);
            RadioButton korean = (RadioButton) findViewById(R.id.korean);
            RadioButton indonesia = (RadioButton) findViewById(R.id.indonesia);
            RadioButton chinese = (RadioButton) findViewById(R.id.chinese);
            RadioButton romanian = (RadioButton) findViewById(R.id.romanian);
            RadioButton vietnamese = (RadioButton) findViewById(R.id.vietnamese);
            RadioButton turkish = (RadioButton) findViewById(R.id.turkish);
            RadioButton thai = (RadioButton) findViewById(R.id.thai);

            try {
                Log.d("theaiafhweof", "length = " + languages.length());
                for (int i = 0; i < languages.length(); i++) {
                    // The codes match those in the radio group's listener. "zh-CN" is matched
                    // whole, hyphen included.
                    switch (languages.getString(i)) {
                        case "en":
                            english.setVisibility(View.VISIBLE);
                            break;
                        case "de":
                            german.setVisibility(View.VISIBLE);
                            break;
                        case "pl":
                            polish.setVisibility(View.VISIBLE);
                            break;
                        case "nl":
                            dutch.setVisibility(View.VISIBLE);
                            break;
                        case "it":
                            italian.setVisibility(View.VISIBLE);
                            break;
                        case "ru":
                            russian.setVisibility(View.VISIBLE);
                            break;
                        case "ja":
                            japanese.setVisibility(View.VISIBLE);
                            break;
                        case "ko":
                            korean.setVisibility(View.VISIBLE);
                            break;
                        case "es" : spanish.setVisibility(View.VISIBLE); break;
                        case "id" : indonesia.setVisibility(View.VISIBLE); break;
                        case "zh-CN" : chinese.setVisibility(View.VISIBLE); break;
                        case "pt" : portuguese.setVisibility(View.VISIBLE); break;
                        case "fr" : french.setVisibility(View.VISIBLE); break;
                        case "ro" : romanian.setVisibility(View.VISIBLE); break;
                        case "ar": arabic.setVisibility(View.VISIBLE); break;
                        case "vi": vietnamese.setVisibility(View.VISIBLE); break;
                        case "tr": turkish.setVisibility(View.VISIBLE); break;
                        case "th": thai.setVisibility(View.VISIBLE); break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A saved code with no branch, for example "sv", leaves every button unchecked. No
            // saved code, or an empty one, checks English.
            if (!prefs.getString("languageset", "").equals("")) {
                if (prefs.getString("languageset", "").equals("en")) {
                    english.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("de")) {
                    german.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("pl")) {
                    polish.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("nl")) {
                    dutch.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("it")) {
                    italian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ru")) {
                    russian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ja")) {
                    japanese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ko")) {
                    korean.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("es")) {
                    spanish.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("id")) {
                    indonesia.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("zh-CN")) {
                    chinese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("pt")) {
                    portuguese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("fr")) {
                    french.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ro")) {
                    romanian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ar")) {
                    arabic.setChecked(true);
                }  else if (prefs.getString("languageset", "").equals("vi")) {
                    vietnamese.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("tr")) {
                    turkish.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("th")) {
                    thai.setChecked(true);
                }
            } else {
                // Checking a child of the radio group fires its change listener, which is set in
                // onCreate before the fetch completes. This default, and any branch above,
                // therefore also sets selectedLanguage and updates the topic subscription.
                english.setChecked(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up a full-screen picker that starts in a loading state, starts the language fetch, and
     * wires the radio group and the Done card.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_custom);

        // prefs and controller are assigned before handleLanguageAction, because the fetch
        // callbacks and the retry dialog both use them.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        try {
            fromOnBoarding = getIntent().getBooleanExtra("fromOnBoarding", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        controller = new AppConfig(LanguageActivity.this, null, null);

        // The loading state: the wheel and the text are visible, and Done stays hidden until
        // fetchLanguages finds more than one language.
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setVisibility(View.VISIBLE);
        doneCard = (CardView) findViewById(R.id.card_view);
        doneCard.setVisibility(View.INVISIBLE);
        langText = (TextView) findViewById(R.id.lang_txt);
        langText.setVisibility(View.VISIBLE);

        languageGroup = (RadioGroup) findViewById(R.id.language);
        handleLanguageAction(LanguageActivity.this, "loadingLang");

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Each button id maps to the same code that showAvailableLanguages matches. An
                    // unknown id falls back to "en". Only selectedLanguage changes here;
                    // "languageset" is written on Done.
                    switch (checkedId) {
                        case R.id.english:
                            selectedLanguage = "en";
                            break;
                        case R.id.german:
                            selectedLanguage = "de";
                            break;
                        case R.id.polish:
                            selectedLanguage = "pl";
                            break;
                        case R.id.dutch:
                            selectedLanguage = "nl";
                            break;
                        case R.id.italian:
                            selectedLanguage = "it";
                            break;
                        case R.id.russian:
                            selectedLanguage = "ru";
                            break;
                        case R.id.japanese:
                            selectedLanguage = "ja";
                            break;
                        case R.id.korean:
                            selectedLanguage = "ko";
                            break;
                        case R.id.spanish:
                            selectedLanguage = "es";
                            break;
                        case R.id.indonesia:
                            selectedLanguage = "id";
                            break;
                        case R.id.chinese:
                            selectedLanguage = "zh-CN";
                            break;
                        case R.id.portuguese:
                            selectedLanguage = "pt";
                            break;
                        case R.id.french:
                            selectedLanguage = "fr";
                            break;
                        case R.id.romanian:
                            selectedLanguage = "ro";
                            break;
                        case R.id.arabic:
                            selectedLanguage = "ar";
                            break;
                        case R.id.vietnamese:
                            selectedLanguage = "vi";
                            break;
                        case R.id.turkish:
                            selectedLanguage = "tr";
                            break;
                        case R.id.thai:
                            selectedLanguage = "th";
                            break;
                        default:
                            selectedLanguage = "en";
                            break;
                    }

                    try {
                        // The topic name is the package name, "_", then the language, e.g.
                        // "<package>_de" for "de". The previous name is read from
                        // "subscribedTopic", falling back to the name of the stored language when
                        // none was stored, and is then overwritten with the checked one.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(prefs.getString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")));
                        // The subscription moves at check time, not on Done, so leaving by Cancel
                        // keeps the new topic even though the language is not saved.
                        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + selectedLanguage);
                        prefs.edit().putString("subscribedTopic", getPackageName() + "_" + selectedLanguage).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Saves selectedLanguage to the package preferences, the controller, and the default
        // preferences, then applies the locale. The home request is sent outside the try, so it is
        // still sent if saving or applying throws.
        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefs.edit().putString("languageset", selectedLanguage).apply();
                    controller.language = prefs.getString("languageset", "en");
                    // Reads back from the same package-named file that prefs opened, so this
                    // equals selectedLanguage.
                    String language = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");

                    // attachBaseContext reads this default store on the next start, so the copy
                    // lets new activities pick up the choice.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("languageset", language).apply();

                    // forLanguageTag keeps the region in "zh-CN" (zh_CN). Two-letter codes give a
                    // locale with only a language, so setAppLocale will still switch from en_US to
                    // Locale "en".
                    final Locale locale = Locale.forLanguageTag(language);
                    setAppLocale(LanguageActivity.this, locale);
                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // While online this requests the home feed and then leaves the screen. While
                // offline it shows the retry dialog for "doneClick".
                handleLanguageAction(LanguageActivity.this, "doneClick");
            }
        });
    }
}
