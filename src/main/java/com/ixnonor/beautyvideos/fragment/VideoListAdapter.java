/*
 * Binds a list of Article to a RecyclerView, one row per video. The static show wires a fresh
 * adapter and a vertical LinearLayoutManager into any view inflated from fragment_video_list. Each
 * call replaces the previous adapter, so a list shows only the latest result. Rows bind the title
 * and time, and a tap launches playerActivity with that video.
 */
package com.ixnonor.beautyvideos.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.beautyvideos.R;
import com.ixnonor.crafts.activity.playerActivity;
import com.ixnonor.crafts.model.Article;

import java.util.ArrayList;

/**
 * One row (title, time) per video; a tap opens the player with the video under "object" and its
 * position under "pos".
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /**
     * This context inflates the rows and starts the player.
     */
    Context context;
    /**
     * The list is held as passed, and getItemCount and binding read it directly.
     */
    ArrayList<Article> videos;

    public VideoListAdapter(Context context, ArrayList<Article> videos) {
        this.context = context;
        this.videos = videos;
    }

    /** Fills a fragment_video_list view: the list, or the empty text when there is nothing. */
    public static void show(View root, ArrayList<Article> videos) {
        try {
            // A view lacking these ids, or a null list, throws inside the try and is only logged.
            RecyclerView list = (RecyclerView) root.findViewById(R.id.video_list);
            TextView empty = (TextView) root.findViewById(R.id.empty_text);
            list.setLayoutManager(new LinearLayoutManager(root.getContext()));
            list.setAdapter(new VideoListAdapter(root.getContext(), videos));
            // The empty text shows only for zero items, for example a category with no videos in
            // the feed.
            empty.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new VideoHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        // The position is captured at bind time and carried into the click below as "pos".
        final Article video = videos.get(position);
        holder.titleView.setText(video.getTitle());
        holder.timeView.setText(video.getTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, playerActivity.class);
                    intent.putExtra("object", video);
                    // This index is within the list shown, which is usually a filtered cut, not
                    // within the whole feed.
                    intent.putExtra("pos", position);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up the two text views once per row view, so binding only sets text.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;

        VideoHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.video_title);
            timeView = (TextView) itemView.findViewById(R.id.video_time);
        }
    }
}
