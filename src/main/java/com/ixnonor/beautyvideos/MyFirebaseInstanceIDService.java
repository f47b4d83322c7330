package com.ixnonor.beautyvideos;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(this, refreshedToken);
    }

    /**
     * Reports the token to the content server the way CTReceiver reports a referrer. Without a
     * token (no Play services) nothing is sent.
     */
    static void sendTokenToServer(Context context, String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        try {
            String tokenURL = "http://content.example/token.php?token=" + URLEncoder.encode(token, "UTF-8") + new AppConfig(context, null, null).getUrlParameters(context);
            Ion.with(context).load(tokenURL).setTimeout(120000).asJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
