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

    /**
     * 1 until an effect list has been loaded in this activity's life: the first load fetches the
     * feed afresh (keeping the stored one if that fails). MainActivity sets it back to 1 when it is
     * destroyed.
     */
    public static int loadState = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String code = args == null ? null : args.getString("code");
        String name = args == null ? null : args.getString("name");
        try {
            EffectObject effectObject = args == null ? null : (EffectObject) args.getSerializable("effectObject");
            if (effectObject != null && effectObject.getCode() != null) {
                code = effectObject.getCode();
                if (name == null) {
                    name = effectObject.getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (name != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == null) {
            VideoListAdapter.show(view, new ArrayList<Article>());
            return;
        }
        final String category = code;
        boolean refresh = loadState == 1;
        loadState = 0;
        VideoFeed.load(getContext(), VideoFeed.appConfig(this), refresh, new VideoFeed.Listener() {
            @Override
            public void onFeed(ArrayList<Article> feed) {
                if (getView() == view) {
                    VideoListAdapter.show(view, VideoFeed.byCategory(feed, category));
                }
            }
        });
    }
}
