package com.ixnonor.beautyvideos.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixnonor.beautyvideos.AppConfig;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.crafts.model.Article;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The home feed every video list is cut from, and the rules that cut it: by category, by tag,
 * by search query. The feed is kept in storage under "main"; when it is not there it is downloaded
 * from R.string.homeurl and, if it is a JSON array, saved there.
 */
public class VideoFeed {

    public interface Listener {
        void onFeed(ArrayList<Article> feed);
    }

    public static AppConfig appConfig(Fragment fragment) {
        try {
            return ((MainActivity) fragment.getActivity()).appConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the listener the feed: the stored copy at once, or (none stored) the downloaded one
     * once it arrives; an empty list when the download fails.
     */
    public static void load(final Context context, final AppConfig appConfig, final Listener listener) {
        String stored = null;
        try {
            stored = appConfig.storage.read("main");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stored != null) {
            listener.onFeed(Article.listFrom(stored));
            return;
        }
        try {
            String url = context.getString(R.string.homeurl) + appConfig.buildParams(context);
            appConfig.getHttpClient().get(context, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = "[]";
                    try {
                        String body = new String(responseBody, "UTF-8");
                        // only a valid JSON array gets stored
                        new JSONArray(body);
                        appConfig.storage.save(body, "main");
                        response = body;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onFeed(Article.listFrom(response));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    listener.onFeed(new ArrayList<Article>());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The feed's categories, each once, in the order they first appear. */
    public static ArrayList<String> categories(ArrayList<Article> feed) {
        ArrayList<String> categories = new ArrayList<>();
        for (Article article : feed) {
            if (!categories.contains(article.getCategory())) {
                categories.add(article.getCategory());
            }
        }
        return categories;
    }

    public static ArrayList<Article> byCategory(ArrayList<Article> feed, String category) {
        ArrayList<Article> videos = new ArrayList<>();
        for (Article article : feed) {
            if (category.equalsIgnoreCase(article.getCategory())) {
                videos.add(article);
            }
        }
        return videos;
    }

    public static ArrayList<Article> byTag(ArrayList<Article> feed, String tag) {
        ArrayList<Article> videos = new ArrayList<>();
        for (Article article : feed) {
            for (String t : article.getTags()) {
                if (tag.equalsIgnoreCase(t)) {
                    videos.add(article);
                    break;
                }
            }
        }
        return videos;
    }

    /** Videos whose title or one of whose tags contains the query, ignoring case. */
    public static ArrayList<Article> byQuery(ArrayList<Article> feed, String query) {
        ArrayList<Article> videos = new ArrayList<>();
        String q = query.trim().toLowerCase();
        for (Article article : feed) {
            boolean match = article.getTitle().toLowerCase().contains(q);
            if (!match) {
                for (String t : article.getTags()) {
                    if (t.toLowerCase().contains(q)) {
                        match = true;
                        break;
                    }
                }
            }
            if (match) {
                videos.add(article);
            }
        }
        return videos;
    }
}
