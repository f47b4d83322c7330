package com.ixnonor.beautyvideos;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(refreshedToken);
    }

    /**
     * Reports the token to the content server the way CTReceiver reports a referrer. Without a
     * token (no Play services) nothing is sent.
     */
    private void sendTokenToServer(String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        try {
            String tokenURL = "http://content.example/token.php?token=" + URLEncoder.encode(token, "UTF-8") + new AppConfig(this, null, null).getUrlParameters(this);
            Ion.with(this).load(tokenURL).setTimeout(120000).asJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
