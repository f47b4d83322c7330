package com.ixnonor.crafts.fragment.article_read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.b.d.g_2;
import c.c.b.h_2;
import c.c.b.r.i_2;

import com.google.android.material.snackbar.Snackbar;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.crafts.AppController;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists articles from a JSON array. The last download is kept in shared preferences
 * under "jsonval", so the list can be built from it before any network reply arrives.
 */
public class ArticleRead extends Fragment
{

    View rootView;
    private RecyclerView recyclerView;
    ArrayList<ArticleItem> articles;
    SharedPreferences preferences;
    int screenWidth = 0;

    /**
     * Builds a dialog that cannot be cancelled. Retry checks the network again and either attaches
     * the adapter or shows a fresh dialog of the same kind. Cancel finishes the host. Returns null
     * if building throws.
     */
    private AlertDialog showRetryDialog(final Context context, final RecyclerView recyclerView,final ArticleAdapter articleAdapter) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = null;
        try {
            alertDialogBuilder = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(a(R.string.no_connection))
                    .setMessage(a(R.string.no_internet))
                    .setPositiveButton(a(R.string.retry), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                if (isNetworkAvailable(context))
                                    recyclerView.setAdapter(articleAdapter);
                                else
                                    showRetryDialog(context,recyclerView,articleAdapter).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(a(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialog = alertDialogBuilder.create();
        } catch (Exception e) {
            e.printStackTrace();
            alertDialog = null;
        }
        return alertDialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);
        preferences = m().getSharedPreferences("prefs.xml",Context.MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        f().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This raw pixel width is passed to the adapter as the card size.
        screenWidth = displayMetrics.widthPixels;
        // The cache is parsed before fetchArticles runs, and fetchArticles reads the same key to
        // choose between a quiet refresh and a first download with a snackbar.
        String json = preferences.getString("jsonval","");
        if(json!=null && !json.trim().equals(""))
            parseArticles(json);
        fetchArticles();
        return rootView;
    }
    /**
     * The adapter is attached only while a network is reported. Offline, the list stays empty
     * behind the retry dialog, even when cached articles were already parsed.
     */
    public void setAdapterOrRetry(final Context context, final RecyclerView recyclerView, final ArticleAdapter articleAdapter)
    {
        try
        {

            if (isNetworkAvailable(context))
                recyclerView.setAdapter(articleAdapter);
            else
                showRetryDialog(context,recyclerView,articleAdapter).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   public void showArticles(ArrayList<ArticleItem> articles)
   {
       // Each call builds a new layout manager and adapter, so every parse replaces the whole
       // list.
       recyclerView = (RecyclerView)rootView.findViewById(R.id.articleRecyclerView);
       recyclerView.setHasFixedSize(true);
       recyclerView.setItemViewCacheSize(20);
       recyclerView.setDrawingCacheEnabled(true);
       recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
       LinearLayoutManager linearLayoutManager = new LinearLayoutManager(f());
       recyclerView.setLayoutManager(linearLayoutManager);
       ArticleAdapter articleAdapter = new ArticleAdapter(f(),articles,screenWidth);
       setAdapterOrRetry(m(),recyclerView,articleAdapter);
   }
   /**
    * Each item goes in at index 0, so an array [a, b, c] is shown as c, b, a. A missing field
    * stays null, or 0 for id. An element that is not an object aborts the loop, and then nothing
    * is shown.
    */
   public void parseArticles(String json)
   {
       articles = new ArrayList<>();
       try
       {

           JSONArray jsonArray = new JSONArray(json);
           for (int i = 0; i < jsonArray.length(); i++)
           {
               JSONObject jsonObject = jsonArray.getJSONObject(i);
               String author = null;
               try {
                   author = jsonObject.getString("Author");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               int id = 0;
               try {
                   id = jsonObject.getInt("id");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               String title = null;
               try {
                   title = jsonObject.getString("Title");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               String image = null;
               try {
                    // Only the first entry of "img" and of "decsription" is used. The keys must be
                    // spelled exactly as written here.
                    image = jsonObject.getJSONArray("img").getString(0);
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               String description = null;
               try {
                   description = jsonObject.getJSONArray("decsription").getString(0);
               } catch (JSONException e) {
                   e.printStackTrace();
               }

               // newest entries first
               articles.add(0,new ArticleItem(author,title,id,image,description));

           }
           showArticles(articles);
       }
       catch (JSONException e)
       {
           e.printStackTrace();
       }
   }
    public boolean isNetworkAvailable(Context context)
    {
        // Starts true, so if the connectivity lookup throws, the network counts as available.
        boolean available = true;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo!=null&&networkInfo.isConnected())
                available = true;
            else
                available = false;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return available;
    }
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

    }

    /**
     * The URL is the resource string plus parameters from the host's AppController, so the host
     * must be a MainActivity. With a cache present, the download runs in the background. Otherwise
     * a snackbar is shown and the first result is always parsed.
     */
    public void fetchArticles()
    {
        AppController appController = ((MainActivity) f()).appController;
        String jsonurl = m().getString(R.string.app_article_url) + appController.getUrlParameters(f());

        try {
            // For these two package names the query also gets an appname parameter. If the check
            // throws, the URL is left unchanged.
            if (f().getPackageName().equals("com.ixnonor.kidscrafts") || f().getPackageName().equals("rstream.diy.papercrafts")) {
                jsonurl = jsonurl + "&appname=com.ixnonor.crafts";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = preferences.getString("jsonval","");
        if(json!=null && !json.trim().equals(""))
        {
            try {
                i_2<c.c.b.r.b_2> builder = h_2.c(m());
                builder.a(jsonurl);
                ((c.c.b.r.b_2) builder).a().b(new c.c.a.c0.f_2<g_2>() {
                    @Override
                    public void a(Exception e, g_2 result) {
                        // A null result leaves the cache and the list as they were, and the
                        // exception is ignored.
                        if(result!=null)
                        {
                            // The cache is overwritten before the comparison, but the stored size
                            // is updated only after it. So the comparison sees the previous
                            // download's size, and a new download of the same size is saved but
                            // not shown until the view is created again.
                            preferences.edit().putString("jsonval", "" + result).apply();
                            if(preferences.getInt("jsonvalLength",0)!=result.size()) {

                                parseArticles("" + result);
                            }
                            preferences.edit().putInt("jsonvalLength",result.size()).apply();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {


           try
            {

                final Snackbar snackbar;

                ConnectivityManager connMgr = (ConnectivityManager) m().getSystemService(Context.CONNECTIVITY_SERVICE);

                // With no mobile network info, the wifi state alone picks the message. The
                // download below is attempted whichever message is shown.
                if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
                {
                    if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
                        snackbar = Snackbar.make(rootView, "Please check your internet connection!", Snackbar.LENGTH_INDEFINITE);
                    } else {
                        snackbar = Snackbar.make(rootView, "Downloading the content.", Snackbar.LENGTH_INDEFINITE);
                    }
                }
                else
                    {
                    if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
                        snackbar = Snackbar.make(rootView, "Please check your internet connection!", Snackbar.LENGTH_INDEFINITE);
                    } else {
                        snackbar = Snackbar.make(rootView, "Downloading the content.", Snackbar.LENGTH_INDEFINITE);
                    }
                }

                Log.d("jsonurltis", "new json url is : " + jsonurl);
                snackbar.k();

                i_2<c.c.b.r.b_2> builder = h_2.c(m());
                builder.a(jsonurl);
                ((c.c.b.r.b_2) builder).a().b(new c.c.a.c0.f_2<g_2>() {
                    @Override
                    public void a(Exception e, g_2 result) {
                        if(result!=null)
                        {
                            // The size is stored here too, so a later refresh with the same size
                            // will not parse again.
                            preferences.edit().putInt("jsonvalLength",result.size()).apply();
                            preferences.edit().putString("jsonval", "" + result).apply();
                            parseArticles("" + result);
                            if (snackbar.g()) {
                                snackbar.b();
                            }
                        }
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
