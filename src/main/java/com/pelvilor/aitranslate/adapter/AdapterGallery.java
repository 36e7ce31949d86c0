/*
 * Each path in the caller's list becomes a thumbnail loaded through a file URI, and a tap on a
 * thumbnail reports its index to the listener. The adapter keeps the caller's list itself rather
 * than a copy, so the item count always matches that list's current size. Whoever changes the list
 * must notify the adapter before the grid shows the change.
 */
package com.pelvilor.aitranslate.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.aitranslate.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows image files as a grid of thumbnails and reports the position of a tapped one.
 */
public class AdapterGallery extends RecyclerView.Adapter<AdapterGallery.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private final ArrayList<String> paths;
    private final OnItemClickListener listener;

    public AdapterGallery(ArrayList<String> paths, OnItemClickListener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.photo.setImageURI(Uri.fromFile(new File(paths.get(position))));
        // The position is read when the tap happens rather than captured at bind time, so a holder
        // that has moved reports its current index. A holder that has been removed reports
        // NO_POSITION, which is -1.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        ViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once for each holder, and every later bind reuses it.
            photo = itemView.findViewById(R.id.img_photo);
        }
    }
}
