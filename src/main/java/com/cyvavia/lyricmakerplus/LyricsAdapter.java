/*
 * Shows a list of lyric strings in a RecyclerView, one inflated row per string. Each bound row
 * keeps its lyric in the holder. Tapping the text hands that lyric to the listener's addLyric, and
 * tapping the share icon hands it to showLyric. With a null listener, taps do nothing.
 */
package com.cyvavia.lyricmakerplus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LyricsAdapter extends RecyclerView.Adapter<LyricsAdapter.LyricViewHolder> {

    /**
     * Held by reference, not copied, so the row count and text follow the caller's later edits to
     * this list once the adapter is notified.
     */
    private final ArrayList<String> lyrics;
    private final MakerCommunicator listener;

    public LyricsAdapter(ArrayList<String> lyrics, MakerCommunicator listener) {
        this.lyrics = lyrics;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return lyrics.size();
    }

    @Override
    public void onBindViewHolder(final LyricViewHolder holder, int position) {
        // The click handlers read holder.lyric at tap time, not the position at bind time, so a
        // recycled holder reports the lyric it shows now.
        holder.lyric = lyrics.get(position);
        holder.contentView.setText(holder.lyric);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.addLyric(holder.lyric);
                }
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.showLyric(holder.lyric);
                }
            }
        });
    }

    @Override
    public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row gets the right layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new LyricViewHolder(view);
    }

    public class LyricViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView contentView;
        public final ImageView shareButton;
        public String lyric;

        public LyricViewHolder(View view) {
            super(view);
            rootView = view;
            contentView = (TextView) view.findViewById(R.id.content);
            shareButton = (ImageView) view.findViewById(R.id.shareBtn);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contentView.getText() + "'";
        }
    }
}
