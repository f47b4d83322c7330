package com.ixnonor.crafts.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video of the home feed: its YouTube id, title, running time, tags, the chip colours and the
 * category it belongs to. Passed to playerActivity as the "object" extra.
 */
public class Article implements Serializable {
    private static final long serialVersionUID = 1L;

    private String videoId;
    private String title;
    private String time;
    private ArrayList<String> tags;
    private ArrayList<String> backgroundColors;
    private ArrayList<String> textColors;
    private String category;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<String> getBackgroundColors() {
        return backgroundColors;
    }

    public ArrayList<String> getTextColors() {
        return textColors;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The videos of a home feed JSON array; an empty list when the text is not such an array.
     */
    public static ArrayList<Article> listFrom(String json) {
        ArrayList<Article> articles = null;
        try {
            articles = new Gson().fromJson(json, new TypeToken<ArrayList<Article>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (articles == null) {
            articles = new ArrayList<>();
        }
        return articles;
    }
}
