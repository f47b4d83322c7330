/*
 * Keeps favourite articles in one SQLite table, each as Gson JSON under the caller's key. Adding
 * under an existing key replaces that entry, removing deletes by key, and the list comes back in
 * row order. Every method prints and swallows its exceptions, so a failure shows up as false, no
 * change or a shorter list rather than a throw.
 */
package com.ixnonor.beautyvideos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixnonor.crafts.model.Article;

import java.util.ArrayList;

/**
 * The user's favourite videos. Each is stored as Gson JSON under the key its caller gives (the
 * player uses the upper-cased title), oldest first.
 */
public class FavouritesDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "favourites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "favourites";
    private static final String COLUMN_KEY = "favourite_key";
    private static final String COLUMN_ARTICLE = "article_json";

    public FavouritesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the primary key, so a key has at most one row; isFavourite relies on this and
        // addFavourite replaces on it.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_ARTICLE + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavourite(String key) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_KEY}, COLUMN_KEY + " = ?", new String[]{key}, null, null, null);
            // moveToFirst is true exactly when a row exists for the key.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void addFavourite(String key, Article article) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_ARTICLE, new Gson().toJson(article));
            // REPLACE deletes the old row for the key and inserts a new one, so re-adding a
            // favourite moves it to the end of the rowid order instead of failing.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFavourite(String key, Article article) {
        try {
            getWritableDatabase().delete(TABLE, COLUMN_KEY + " = ?", new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Article> getAllFavourites() {
        ArrayList<Article> articles = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordering by rowid gives insertion order, oldest first.
            cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_ARTICLE}, null, null, null, null, "rowid");
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                // Each row has its own try, so one unreadable row is skipped and the rest still
                // load.
                try {
                    Article article = gson.fromJson(cursor.getString(0), Article.class);
                    // Gson stores a null article as the text null, which reads back as null and is
                    // left out here.
                    if (article != null) {
                        articles.add(article);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null; after a query failure, whatever was read before it is returned.
        return articles;
    }
}
