/*
 * Hooks a query listener onto the host MainActivity's search view, then opens the search bar. Each
 * submitted query loads the home feed and replaces the list with the matches from
 * VideoFeed.byQuery. Typing alone triggers nothing, and until the first submit the list stays as
 * the layout was inflated.
 */
package com.ixnonor.beautyvideos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.crafts.model.Article;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

/**
 * Opens MainActivity's search bar; each submitted query lists the home-feed videos whose title or
 * tags contain it (ignoring case).
 */
public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The host must be MainActivity; otherwise the cast fails, the exception is logged and
            // the search bar never opens.
            MaterialSearchView searchView = ((MainActivity) getActivity()).searchView;
            // The search view belongs to the activity, so this listener stays with it beyond this
            // fragment's view.
            searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    search(view, query);
                    // false: the bar closes, showing the results
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false on change means no filtering happens while typing.
                    return false;
                }
            });
            // The bar is opened only after the listener is set, so the first submit is already
            // handled.
            searchView.showSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each submit runs VideoFeed.load again: with a stored feed the results appear at once,
     * otherwise after the download. For example, "  Red " becomes "red" and matches the title "Red
     * Nails" or the tag "redcarpet".
     */
    void search(final View view, final String query) {
        VideoFeed.load(getContext(), VideoFeed.appConfig(this), new VideoFeed.Listener() {
            @Override
            public void onFeed(ArrayList<Article> feed) {
                VideoListAdapter.show(view, VideoFeed.byQuery(feed, query));
            }
        });
    }
}
