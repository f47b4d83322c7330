/*
 * Inflates the about layout and fills in the app name and the version name from the AppConfig's
 * versionName. The view is returned even if either field fails to fill.
 */
package com.ixnonor.beautyvideos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.beautyvideos.R;

/**
 * The app's name and its installed version name.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        try {
            ((TextView) root.findViewById(R.id.about_name)).setText(R.string.app_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each field is set in its own try, so a failure here still leaves the name shown.
        try {
            ((TextView) root.findViewById(R.id.about_version)).setText(getString(R.string.about_version_text, VideoFeed.appConfig(this).versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }
}
