/*
 * Shows a branded splash screen, styled as premium when a shared-preferences flag says so, then
 * launches MainActivity. onCreate builds a worker thread that waits one second, starts
 * MainActivity with any "link" extra from a notification, then starts a two-second timer that
 * finishes the splash. The thread starts at once when the storage write permission is already
 * held. Otherwise, showPermissionDialog asks for the permission and onRequestPermissionsResult
 * starts the thread after the user answers.
 */
package com.ixnonor.beautyvideos.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonor.beautyvideos.R;

public class SplashScreen extends Activity {

    Thread thread;
    /**
     * Counts the permission dialogs this instance has shown; onRequestPermissionsResult compares
     * it with 2.
     */
    int permissionAttempts = 0;
    /**
     * Stays empty unless the launching intent carried a "link" extra; the worker thread forwards
     * it only when it is non-empty.
     */
    String pendingLink  = "";

    /**
     * Returns true below Android 6.0, for a null context or permission list, or if the check
     * throws. Otherwise it returns false as soon as one permission is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
                for (String permission : permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    public Typeface loadTypeface(Context appContext)
    {
        AssetManager am = appContext.getAssets();
        // Creates a new Typeface from the bundled asset on each call; onCreate calls it twice.
        return Typeface.createFromAsset(am, "Roboto-Regular.ttf");
    }

    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Waits 800 ms, then shows a dialog that cannot be cancelled. Its OK button requests the
     * permissions with code 224, the code that onRequestPermissionsResult handles, so on this path
     * the worker thread starts only from the permission result.
     */
    void showPermissionDialog()
    {
        try
        {
            permissionAttempts++;

            CountDownTimer cdt = new CountDownTimer(800, 1000) {
                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {
                    try
                    {
                        AlertDialog alert = new AlertDialog.Builder(SplashScreen.this)
                                .setCancelable(false)
                                .setMessage(R.string.promt_permissions2)
                                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try
                                        {
                                            ActivityCompat.requestPermissions(SplashScreen.this,permissions,224);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();

                        alert.show();

                    }
                    catch (Exception e){
                        e.printStackTrace();

                    }
                }
            };
            cdt.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {

        try
        {
            // The premium theme has to be set before super.onCreate and view inflation to take
            // effect, which is why the preference is read here and again after setContentView.
            final SharedPreferences p = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);

            boolean premium = p.getBoolean("premiumapp", false);

            if(premium)
                setTheme(R.style.Base_Theme_JuneDesignPremium);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onCreate(icicle);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        try
        {
            final SharedPreferences p = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);

            boolean premium = p.getBoolean("premiumapp", false);

            if(premium)
            {
                // Premium installs swap the background colour and set the label text.
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));

                TextView textView = (TextView)findViewById(R.id.textView3);
                textView.setText("PREMIUM");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if(getIntent().hasExtra("link"))
            {
                pendingLink = getIntent().getStringExtra("link");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            TextView textView = (TextView)findViewById(R.id.textView3);
            TextView textView2 = (TextView)findViewById(R.id.textView);
            ImageView imageView = (ImageView)findViewById(R.id.imageView4);
            ImageView imageView2 = (ImageView)findViewById(R.id.imageView);

            textView.setTypeface(loadTypeface(getApplicationContext()));
            textView2.setTypeface(loadTypeface(getApplicationContext()));

            textView.setVisibility(View.VISIBLE);

            imageView.setImageResource(R.drawable.ic_launcher1);

            imageView2.setVisibility(View.GONE);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Started by the worker thread right after MainActivity; it closes the splash 2 s later.
        final CountDownTimer timer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try
                {
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        };

        // Opens the main screen after a short delay, passing on any notification link
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The one-second wait runs off the main thread, and the finally block launches
                    // MainActivity even if the sleep is interrupted.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally{
                    Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);

                    try
                    {
                        if(!pendingLink.isEmpty())
                        {
                            mainIntent.putExtra("link",pendingLink);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    startActivity(mainIntent);

                    try
                    {
                        timer.start();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Without the storage permission, the thread waits for onRequestPermissionsResult instead
        // of starting here.
        if(!hasPermissions(SplashScreen.this,permissions))
        {
            showPermissionDialog();
        }
        else
        {
            thread.start();
        }

        try
        {
            // Marks the change log as shown on every launch, whether or not the permission step
            // completes.
            getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit().putBoolean("changeLogShown",true).apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both branches behave the same way. The dialog repeats only when the permission is still
     * missing and at least two dialogs have been shown; otherwise the thread starts. After the
     * first dialog, permissionAttempts is 1, so the thread starts whatever the user chose.
     * Starting the same Thread twice throws IllegalThreadStateException, which the catch logs.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults)
    {
        switch (requestCode)
        {
            case 224:
            {
                try
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        if(!hasPermissions(SplashScreen.this,this.permissions) && permissionAttempts >= 2)
                        {
                            showPermissionDialog();
                        }
                        else
                        {
                            thread.start();
                        }
                    }
                    else
                    {
                        if(!hasPermissions(SplashScreen.this,this.permissions) && permissionAttempts >= 2)
                        {
                            showPermissionDialog();
                        }
                        else
                        {
                            thread.start();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
