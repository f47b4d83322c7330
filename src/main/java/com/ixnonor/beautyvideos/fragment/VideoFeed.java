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
 * by search query. The feed is kept in storage under "main"; when it is not there (or a refresh is
 * asked for) it is downloaded from R.string.homeurl and, if it is a JSON array, saved there.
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
     * Hands the listener the feed: the stored copy at once, or (none stored, or refresh) the
     * downloaded one once it arrives. A failed download hands over the stored copy, an empty list
     * when there is none.
     */
    public static void load(final Context context, final AppConfig appConfig, boolean refresh, final Listener listener) {
        String stored = null;
        try {
            stored = appConfig.storage.read("main");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stored != null && !refresh) {
            listener.onFeed(parse(stored));
            return;
        }
        final String fallback = stored;
        try {
            String url = context.getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode + appConfig.getUrlParameters(context);
            appConfig.getHttpClient().get(context, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = fallback;
                    try {
                        String body = new String(responseBody, "UTF-8");
                        // only a valid JSON array gets stored
                        new JSONArray(body);
                        appConfig.storage.save(body, "main");
                        response = body;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onFeed(parse(response));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    listener.onFeed(parse(fallback));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFeed(parse(fallback));
        }
    }

    public static ArrayList<Article> parse(String json) {
        try {
            if (json != null) {
                return Article.listFrom(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /** The feed's categories, each once, in the order they first appear. */
    public static ArrayList<String> categories(ArrayList<Article> feed) {
        ArrayList<String> categories = new ArrayList<>();
        for (Article article : feed) {
            String category = article.getCategory();
            if (category != null && !category.isEmpty() && !categories.contains(category)) {
                categories.add(category);
            }
        }
        return categories;
    }

    public static ArrayList<Article> byCategory(ArrayList<Article> feed, String category) {
        ArrayList<Article> videos = new ArrayList<>();
        if (category == null) {
            return videos;
        }
        for (Article article : feed) {
            if (category.equalsIgnoreCase(article.getCategory())) {
                videos.add(article);
            }
        }
        return videos;
    }

    public static ArrayList<Article> byTag(ArrayList<Article> feed, String tag) {
        ArrayList<Article> videos = new ArrayList<>();
        if (tag == null) {
            return videos;
        }
        for (Article article : feed) {
            if (article.getTags() == null) {
                continue;
            }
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
        if (query == null || query.trim().isEmpty()) {
            return videos;
        }
        String q = query.trim().toLowerCase();
        for (Article article : feed) {
            boolean match = article.getTitle() != null && article.getTitle().toLowerCase().contains(q);
            if (!match && article.getTags() != null) {
                for (String t : article.getTags()) {
                    if (t != null && t.toLowerCase().contains(q)) {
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
