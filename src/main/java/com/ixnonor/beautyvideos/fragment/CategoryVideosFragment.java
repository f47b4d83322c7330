/*
 * Inflates the shared video-list layout, then in onViewCreated reads the arguments, titles the
 * action bar and fills the list through VideoListAdapter.show. The favourites code is filled
 * straight from the store. Any other code goes through VideoFeed.load, whose listener filters the
 * home feed by tag or by category.
 */
package com.ixnonor.beautyvideos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonor.beautyvideos.AppConfig;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.crafts.model.Article;

import java.util.ArrayList;

/**
 * Arguments: "code", "name", "tag". Lists the home-feed videos of category code, or, with tag
 * true, the videos carrying the tag code; code "favourites" lists the favourites store.
 */
public class CategoryVideosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Arguments and code are required here: both are dereferenced without a null check.
        final String code = args.getString("code");
        final boolean tag = args.getBoolean("tag", false);

        // The title step has its own try, so a host without an AppCompat action bar only logs and
        // the list is still filled.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(args.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is null when the host is not MainActivity, because VideoFeed.appConfig catches the
        // failed cast.
        AppConfig appConfig = VideoFeed.appConfig(this);
        if (code.equals("favourites")) {
            VideoListAdapter.show(view, appConfig.favouritesDb.getAllFavourites());
        } else {
            VideoFeed.load(getContext(), appConfig, new VideoFeed.Listener() {
                @Override
                public void onFeed(ArrayList<Article> feed) {
                    // Tag matching is exact but ignores case: code "lips" picks a video tagged
                    // "Lips" but not one tagged "lipstick".
                    VideoListAdapter.show(view, tag ? VideoFeed.byTag(feed, code) : VideoFeed.byCategory(feed, code));
                }
            });
        }
    }
}
