package com.ixnonor.beautyvideos;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // sendTokenToServer has an empty body, so the refreshed token goes nowhere beyond this
        // call.
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
    }
}
