/*
 * Binds a list of ArticleItem entries to square cards in a RecyclerView and opens the tapped
 * article through the host MainActivity. onCreateViewHolder sizes each card from cardSize, and
 * onBindViewHolder loads the image with Picasso and sets the texts and a click listener that leads
 * to openArticle. openArticle calls MainActivity.openArticle with the id as text when a network is
 * reported. Otherwise it shows a non-cancelable retry dialog that repeats the same check. The
 * context must be a MainActivity; if it is not, the cast fails, the error is only printed, and
 * nothing opens.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v7.widget.RecyclerView;

import com.ixnonor.beautyvideos.R;
import com.ixnonor.beautyvideos.activity.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder>
{

    /**
     * The caller's list itself is kept, not a copy; its size is the item count.
     */
    ArrayList<ArticleItem> articles;
    /**
     * Screen width in pixels as passed by ArticleFragment; each card's side is this minus 64.
     */
    int cardSize =0;
    Context context;

    public ArticleAdapter(Context context,ArrayList<ArticleItem> articles, int cardSize)
    {
        this.context = context;
        this.articles = articles;
        this.cardSize = cardSize;
        Log.d("thearticleadapter","from adapter");
    }
    /**
     * Retry reopens the article if a network is now available, or shows a fresh copy of this
     * dialog. Cancel only dismisses it and leaves the list on screen. Returns null if building
     * throws.
     */
    private AlertDialog showRetryDialog(final Context context,final ArrayList<ArticleItem> articles,final int posi) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = null;
        try {
            alertDialogBuilder = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                if (isNetworkAvailable(context)) {
                                    try {
                                        ((MainActivity)context).openArticle(articles.get(posi).getId()+"",false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else
                                    showRetryDialog(context,articles,posi).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                dialog.dismiss();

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
    public int getItemCount() {
        return articles.size();
    }

    /**
     * posi indexes articleItems; a failed cast or an out-of-range index is printed, and the tap
     * then does nothing.
     */
    public void openArticle(Context context,final ArrayList<ArticleItem> articleItems,final int posi)
    {
        try {

            if (isNetworkAvailable(context)) {
                try {
                    ((MainActivity)context).openArticle(articleItems.get(posi).getId() + "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                showRetryDialog(context, articleItems, posi).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, final int posi)

    {
        RequestCreator requestCreator;
        // A null or empty URL loads the bundled default tile instead, so every card still gets an
        // image request.
        if(articles.get(posi).getImageUrl()!=null && !articles.get(posi).getImageUrl().equals(""))
        {

            requestCreator = Picasso.get().load(articles.get(posi).getImageUrl());
        }
        else
        {
            requestCreator = Picasso.get().load(R.drawable.tile_default);

        }
        // The same default tile shows while the real image loads.
        requestCreator.placeholder(context.getResources().getDrawable(R.drawable.tile_default));
        requestCreator.into(holder.imageView);
        holder.titleView.setText(articles.get(posi).getTitle());
        holder.descriptionView.setText(articles.get(posi).getDescription());
        // The listener captures the position given at this bind, but reads the adapter's current
        // list when clicked.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    openArticle(context,articles,posi);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same check as in ArticleFragment: true only for a connected active network, or true if the
     * lookup throws.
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
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.article_content,parent,false);
        Log.d("thearticleadapter","from viewholder");
        ArticleViewHolder articleViewHolder = new ArticleViewHolder(v);
        // Square card with cardSize - 64 pixels a side. Example: cardSize 1080 gives 1016 x 1016,
        // with margins of 8, 24, 16 and 16 pixels on the left, top, right and bottom.
        FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(cardSize-64,cardSize-64);
        framelayoutParams.setMargins(8, 24, 16, 16);
        articleViewHolder.cardView.setLayoutParams(framelayoutParams);
        return articleViewHolder;
    }
}
