/*
 * Shows a list of articles described by a JSON array, taken either from a copy saved in
 * SharedPreferences under "jsonval" or freshly downloaded with Ion. onCreateView sets rootView,
 * preferences and screenWidth, parses any saved copy, then calls fetchArticles, so both later
 * steps depend on those fields already being set. parseArticles turns the JSON into ArticleItem
 * objects and hands them to showArticles. showArticles either fills a single-article panel chosen
 * by the "id" argument or builds a RecyclerView with an ArticleAdapter. The adapter is attached
 * only while a network is reported; otherwise a retry dialog stands in until one appears or the
 * host activity is closed.
 */
package com.ixnonor.beautyvideos.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import android.support.design.widget.Snackbar;
import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.AppConfig;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.ixnonor.crafts.fragment.article_read.ArticleAdapter;
import com.ixnonor.crafts.fragment.article_read.ArticleItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleFragment extends Fragment
{

    /**
     * Inflated layout; every view lookup in this class goes through it, so it must be set before
     * any parse or fetch.
     */
    View rootView;
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every parse, and showArticles hands this same list to the adapter.
     */
    ArrayList<ArticleItem> articles;
    /**
     * Holds the saved JSON text and its element count ("jsonvalLength"), which decide whether a
     * background refresh redraws the list.
     */
    SharedPreferences preferences;
    /**
     * Screen width in pixels, passed to ArticleAdapter as its card size; it stays 0 until
     * onCreateView runs.
     */
    int screenWidth = 0;

    /**
     * Builds a non-cancelable dialog. Retry checks the network again and either attaches the
     * adapter or builds and shows a fresh dialog, so it repeats until a connection is found.
     * Cancel finishes the host, which must therefore be an Activity. Returns null if building
     * throws.
     */
    private AlertDialog showRetryDialog(final Context context, final RecyclerView recyclerView,final ArticleAdapter articleAdapter) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = null;
        try {
            alertDialogBuilder = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new AlertDialog.OnClickListener() {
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
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
        // This is the same preferences file the fetch callbacks write to, so the last download is
        // still there after a restart.
        preferences = getContext().getSharedPreferences("prefs.xml",Context.MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // A saved copy is parsed at once, before any network call; fetchArticles then decides
        // whether to redraw.
        String json = preferences.getString("jsonval","");
        if(json!=null && !json.trim().equals(""))
            parseArticles(json);
        fetchArticles();
        return rootView;
    }
    /**
     * Attaching the adapter is what makes the rows appear, so without a network even saved
     * articles stay hidden until the retry dialog succeeds. Exceptions, including a null dialog,
     * are printed and swallowed.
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
       if (showSingleArticle(articles))
           return;
       // Looked up on each call, so a re-parse after a refresh puts a new adapter over the new
       // list on the same RecyclerView.
       recyclerView = (RecyclerView)rootView.findViewById(R.id.articleRecyclerView);
       recyclerView.setHasFixedSize(true);
       // Keeps up to 20 off-screen rows without rebinding, with drawing cache on, to make
       // scrolling smoother.
       recyclerView.setItemViewCacheSize(20);
       recyclerView.setDrawingCacheEnabled(true);
       recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
       LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
       recyclerView.setLayoutManager(linearLayoutManager);
       // screenWidth becomes the adapter's card size, from which it derives square card
       // dimensions.
       ArticleAdapter articleAdapter = new ArticleAdapter(getActivity(),articles,screenWidth);
       setAdapterOrRetry(getContext(),recyclerView,articleAdapter);
   }
   /**
    * With a non-empty "id" argument only that article is shown, in full, in place of the list;
    * while the list holds no such article, the list is shown.
    */
   boolean showSingleArticle(ArrayList<ArticleItem> articles)
   {
       // A missing arguments bundle counts as no id, so the list is shown.
       String id = getArguments() == null ? "" : getArguments().getString("id", "");
       if (id == null || id.isEmpty())
           return false;
       for (ArticleItem item : articles)
       {
           // Ids are compared as text. Example: argument "7" matches an item whose id is 7; since
           // parseArticles stores 0 for an entry without an "id", an argument "0" picks the first
           // such entry in list order.
           if (id.equals(item.getId() + ""))
           {
               // Hides the list and reveals the single-article panel; nothing in this class
               // switches them back.
               rootView.findViewById(R.id.articleRecyclerView).setVisibility(View.GONE);
               rootView.findViewById(R.id.articleSingle).setVisibility(View.VISIBLE);
               ((TextView) rootView.findViewById(R.id.articleSingleTitle)).setText(item.getTitle());
               ((TextView) rootView.findViewById(R.id.articleSingleAuthor)).setText(item.getAuthor());
               ((TextView) rootView.findViewById(R.id.articleSingleDescription)).setText(item.getDescription());
               try {
                   // An image load failure is only printed, and the article still counts as shown.
                   Picasso.get().load(item.getImageUrl()).placeholder(R.drawable.tile_default).into((ImageView) rootView.findViewById(R.id.articleSingleImage));
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return true;
           }
       }
       return false;
   }
   public void parseArticles(String json)
   {
       // The field is replaced before parsing; if the outer parse fails it holds the entries read
       // so far, but showArticles is never reached.
       articles = new ArrayList<>();
       try
       {

           // Throws on text that is not a JSON array, and then nothing is shown; any element that
           // is not an object likewise ends the whole parse.
           JSONArray jsonArray = new JSONArray(json);
           for (int i = 0; i < jsonArray.length(); i++)
           {
               JSONObject jsonObject = jsonArray.getJSONObject(i);
               // Each field is read in its own try, so a missing or mistyped field keeps its
               // default (null, or 0 for id) while the rest of the entry is still used.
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
                    // Images and descriptions are arrays in the feed, and only their first
                    // elements are kept; an empty array also leaves null.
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
           // Called even for an empty array, which gives an empty list.
           showArticles(articles);
       }
       catch (JSONException e)
       {
           e.printStackTrace();
       }
   }
    /**
     * Reports whether the active network is connected; if looking it up throws, the starting value
     * true is returned.
     */
    public boolean isNetworkAvailable(Context context)
    {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The URL is the resource string plus parameters from the host's AppConfig, so the host
     * must be a MainActivity. With a cache present, the download runs in the background. Otherwise
     * a snackbar is shown and the first result is always parsed.
     */
    public void fetchArticles()
    {
        AppConfig appConfig = ((MainActivity) getActivity()).appConfig;
        String jsonurl = getContext().getString(R.string.app_article_url) + appConfig.getUrlParameters(getActivity());

        try {
            // For two particular host package names an extra appname parameter is added to the
            // URL; if this check throws, the URL stays as built above.
            if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                jsonurl = jsonurl + "&appname=com.ixnonor.crafts";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whether a saved copy exists chooses between a quiet background refresh and a first
        // download with visible progress.
        String json = preferences.getString("jsonval","");
        if(json!=null && !json.trim().equals(""))
        {
            try {
                // A null result changes nothing here: the saved copy and whatever it produced stay
                // as they are.
                Ion.with(getContext()).load(jsonurl).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if(result!=null)
                        {
                            // The new JSON is always saved, but the list is redrawn only when the
                            // element count differs from the stored one. Example: 12 saved, 12
                            // downloaded with edited text: saved, but not shown until the next
                            // onCreateView parses it. With 13 downloaded, the list is redrawn at
                            // once.
                            preferences.edit().putString("jsonval", "" + result).apply();
                            if(preferences.getInt("jsonvalLength",0)!=result.size()) {

                                parseArticles("" + result);
                            }
                            // Written after the comparison, so the check above always compares
                            // against the previous download's count.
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

                ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                // Picks the snackbar text from the mobile and Wi-Fi states; with no mobile network
                // only Wi-Fi is checked. Example: mobile present but disconnected, Wi-Fi connected
                // gives "Downloading the content.". The download starts in either case.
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
                snackbar.show();

                // The indefinite snackbar stays up until this callback. On success the count and
                // JSON are saved, the list is drawn and the snackbar is dismissed.
                Ion.with(getContext()).load(jsonurl).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray result) {
                        if(result!=null)
                        {
                            preferences.edit().putInt("jsonvalLength",result.size()).apply();
                            preferences.edit().putString("jsonval", "" + result).apply();
                            parseArticles("" + result);
                            if (snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        }
                        else
                        {
                            // The download failed: the snackbar says so and offers to try again.
                            try {
                                // Retry reruns fetchArticles, which still finds no saved copy and
                                // so builds a new snackbar and downloads again.
                                snackbar.setText(getString(R.string.no_internet)).setAction(getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchArticles();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
