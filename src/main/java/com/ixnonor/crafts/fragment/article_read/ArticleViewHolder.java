/*
 * Looks up the card, image, title and description views of one article row once, by id, so the
 * adapter can bind and size them without searching again.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;

import com.ixnonor.beautyvideos.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Receives the adapter's square size and its click listener.
     */
    CardView cardView;
    ImageView imageView;
    TextView titleView;
    TextView descriptionView;

    public ArticleViewHolder(View itemView)
    {
        super(itemView);
        cardView = (CardView)itemView.findViewById(R.id.articleCardView);
        imageView = (ImageView)itemView.findViewById(R.id.articleImageView);
        titleView = (TextView)itemView.findViewById(R.id.articleName);
        descriptionView = (TextView)itemView.findViewById(R.id.discription);
    }
}
