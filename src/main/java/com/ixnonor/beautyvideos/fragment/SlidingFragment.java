/*
 * Loads the home feed and then gives the pager an adapter built over the feed's distinct
 * categories. The category list and the feed are captured when the adapter is built. Each page is
 * inflated only when the pager asks for it and is filled with that category's videos. A page
 * dropped by the pager is rebuilt from the same captured feed.
 */
package com.ixnonor.beautyvideos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonor.beautyvideos.CustomViewPager;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.crafts.model.Article;

import java.util.ArrayList;

/**
 * The home screen: one page per category of the home feed, titled with the category, each page
 * listing that category's videos. An empty feed gives a pager without pages.
 */
public class SlidingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a stored feed, showPages runs synchronously inside onViewCreated; otherwise it runs
        // when the download finishes.
        VideoFeed.load(getContext(), VideoFeed.appConfig(this), new VideoFeed.Listener() {
            @Override
            public void onFeed(ArrayList<Article> feed) {
                showPages(view, feed);
            }
        });
    }

    /**
     * A missing or differently typed pager view throws inside the try and is only logged, leaving
     * no adapter.
     */
    void showPages(View root, final ArrayList<Article> feed) {
        try {
            // Categories are told apart by exact text while byCategory ignores case. A feed with
            // both "Lips" and "lips" therefore gets two pages, each listing the videos of both.
            final ArrayList<String> categories = VideoFeed.categories(feed);
            CustomViewPager pager = (CustomViewPager) root.findViewById(R.id.pager);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // The count is fixed when the adapter is built; a later feed needs a new
                    // adapter.
                    return categories.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page view is itself the key returned by instantiateItem, so identity is
                    // the right test.
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The page is inflated with attachToRoot false and added explicitly below,
                    // because instantiateItem must put its view into the container itself.
                    View page = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_video_list, container, false);
                    VideoListAdapter.show(page, VideoFeed.byCategory(feed, categories.get(position)));
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // A dropped page is removed entirely, so returning to it inflates and filters
                    // again.
                    container.removeView((View) object);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // The tab title is the raw category text, in the case it first appeared in the
                    // feed.
                    return categories.get(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
