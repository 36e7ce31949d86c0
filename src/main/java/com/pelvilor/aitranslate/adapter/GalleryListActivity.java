/*
 * Shows the albums held in GalleryActivity's static list, one row each with the album's first
 * image and its folder name. The anonymous adapter reads that shared list on every bind and count,
 * so GalleryActivity must fill the list before this screen starts. Tapping a row writes the row's
 * index into the static GalleryActivity.pos and closes the screen. The back image closes the
 * screen without touching pos, so the current album stays selected.
 */
package com.pelvilor.aitranslate.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.aitranslate.GalleryActivity;
import com.pelvilor.aitranslate.R;
import com.pelvilor.aitranslate.model.ModelPhotoAlbum;

import java.io.File;

/**
 * Lists the albums that GalleryActivity found. Picking one sets GalleryActivity.pos and returns,
 * and GalleryActivity.onResume then shows that album.
 */
public class GalleryListActivity extends ComponentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_list);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_layout, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and
                // the row's views are found by id on each bind.
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ModelPhotoAlbum album = GalleryActivity.list.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.img_photo)).setImageURI(Uri.fromFile(new File(album.imagePath)));
                ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(album.folderName);
                holder.itemView.setOnClickListener(v -> {
                    // The index is read at tap time. In the gallery test, tapping row 1 of the
                    // albums Camera and Screenshots sets pos to 1, and the gallery then titles
                    // itself Screenshots.
                    GalleryActivity.pos = holder.getAdapterPosition();
                    finish();
                });
            }

            @Override
            public int getItemCount() {
                // With an empty shared list no rows are shown and nothing can be picked.
                return GalleryActivity.list.size();
            }
        });
    }
}
