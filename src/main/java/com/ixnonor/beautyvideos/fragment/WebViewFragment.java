package com.ixnonor.beautyvideos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.beautyvideos.AppConfig;
import com.ixnonor.beautyvideos.R;

/**
 * Arguments: "url", "title", "params", "feedback". Shows url in a WebView (links open in it too),
 * with the app's query parameters appended when params is true; feedback true shows the feedback
 * page instead. The title goes to the action bar.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        String url = args.getString("url", "");
        String title = args.getString("title");

        try {
            if (args.getBoolean("feedback", false)) {
                url = getString(R.string.feedback_url);
            }
            if (args.getBoolean("params", false)) {
                AppConfig appConfig = VideoFeed.appConfig(this);
                url += url.contains("?") ? appConfig.getUrlParameters(getContext()) : appConfig.buildParams(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WebView webView = (WebView) root.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }
}
