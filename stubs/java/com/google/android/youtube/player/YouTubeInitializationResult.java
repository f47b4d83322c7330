// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the outcome passed
// to a failed initialization, and the dialog that lets the user put a recoverable one right.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    SUCCESS,
    NETWORK_ERROR,
    SERVICE_VERSION_UPDATE_REQUIRED;

    /** Only an outdated player service can be put right by the user, by updating it. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /** Asks for the update; its button opens the player app's store page for a result under requestCode. */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Update the YouTube app to play this video.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.youtube")), requestCode);
                    }
                })
                .create();
    }
}
