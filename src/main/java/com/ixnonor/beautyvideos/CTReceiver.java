/*
 * Handles the install-referrer broadcast. When the referrer carries a utm_source value, it builds
 * a pseudo-random device ID and reports the source plus the app's URL parameters to a referral
 * endpoint without waiting for the reply. It then forwards the same intent to Google Analytics'
 * CampaignTrackingReceiver. Each reporting step has its own catch, so a failed report still
 * reaches the campaign receiver. An exception outside those steps, such as a missing referrer
 * extra, skips the campaign receiver.
 */
package com.ixnonor.beautyvideos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.Random;

public class CTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
            String referrerString = intent.getStringExtra("referrer");

            AppConfig appConfig = null;

            try
            {
                appConfig = new AppConfig(context,null,null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(referrerString.contains("utm_source=") || referrerString.contains("utm_source%3D"))
            {
                // Only the key is stripped, so later parameters stay. For example,
                // "utm_source=abc&utm_medium=x" gives the source "abc&utm_medium=x", which lands
                // in the URL as extra query parameters.
                String source = referrerString.replace("utm_source=","").replace("utm_source%3D","");
                try
                {
                    String devID = Long.valueOf(System.currentTimeMillis() / 1000).toString();

                    try
                    {
                        Random rn = new Random();
                        // The random part ranges from 2000 to 20000 inclusive and is appended as
                        // digits, so seconds 123 and random 4567 give "1234567".
                        int randomNumber = rn.nextInt(18001) + 2000;
                        devID = devID + randomNumber;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    String logURL = "http://referral-tracker.example/referral/referral.php?devid=" + devID + "&src=" + source;

                    try
                    {
                        assert appConfig != null;
                        logURL = logURL + appConfig.getUrlParameters(context);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Report the install source with a two minute timeout
                    Builders.Any.B request = Ion.with(context).load(logURL);
                    request.setTimeout(120000).asJsonObject();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            receiver.onReceive(context, intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
