/*
 * Lists the home-feed videos of one category. The category comes from a serialized EffectObject
 * when one is supplied, and otherwise from the code argument. Missing arguments are tolerated and
 * give an empty list without loading anything. Otherwise VideoFeed.load delivers the feed, and
 * VideoFeed.byCategory cuts it before VideoListAdapter.show fills the view.
 */
package com.ixnonor.beautyvideos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.model.EffectObject;
import com.ixnonor.crafts.model.Article;

import java.util.ArrayList;

/**
 * Arguments: "code", "name", "effectObject". Lists the home-feed videos of the effect's category
 * (the effect's code, else the code argument); without either the list is empty.
 */
public class NailArtFragment extends Fragment {

    public static int loadState = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Unlike CategoryVideosFragment, null arguments are allowed here and simply leave code
        // null.
        String code = args == null ? null : args.getString("code");
        EffectObject effectObject = args == null ? null : (EffectObject) args.getSerializable("effectObject");
        // The effect wins over the argument: code "lips" with an effect coded "eyes" lists "eyes".
        if (effectObject != null) {
            code = effectObject.getCode();
        }

        // With null arguments the getString call throws inside this try, so only the title is
        // skipped.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(args.getString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no code the empty text is shown at once and no feed is loaded.
        if (code == null) {
            VideoListAdapter.show(view, new ArrayList<Article>());
            return;
        }
        // A final copy is needed because the anonymous listener cannot capture code, which is
        // reassigned above.
        final String category = code;
        VideoFeed.load(getContext(), VideoFeed.appConfig(this), new VideoFeed.Listener() {
            @Override
            public void onFeed(ArrayList<Article> feed) {
                VideoListAdapter.show(view, VideoFeed.byCategory(feed, category));
            }
        });
    }
}
