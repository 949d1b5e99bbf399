/*
 * Lists device albums as folder rows in the reporter's picture grid. When attached, the adapter
 * remembers the list's GridLayoutManager. Its span lookup uses that manager so each folder fills a
 * whole grid line. Each holder shows the album's name, picture count and cover loaded through
 * GlideManager. On a tap it posts the album it last bound to PhotoPickerBus, for whoever listens
 * there to open it.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Device folders as rows across the whole picture grid: cover, name and number of pictures. A tap
 * posts the folder on {@link PhotoPickerBus}.
 */
public class DeviceFolderAdapter extends RecyclerView.Adapter<DeviceFolderAdapter.FolderViewHolder> {

    private final List<Album> albums;
    /**
     * Known only after onAttachedToRecyclerView, and only when the list uses a GridLayoutManager.
     */
    private GridLayoutManager gridLayoutManager;

    public DeviceFolderAdapter(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A list with any other layout manager leaves the field null, and the lookup then gives
        // span 1.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        }
    }

    /**
     * Each folder takes a whole line of the grid it is attached to.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span count is read on each call, so a change of columns is followed. For
                // example, a 3-column grid gives 3, which is a full row; before attachment it
                // gives 1.
                return gridLayoutManager != null ? gridLayoutManager.getSpanCount() : 1;
            }
        };
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, so the grid takes the
        // row's layout params without adding the view twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_reporter_folder_item, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public int getItemCount() {
        // The album list must not be null.
        return albums.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private final TextView count;
        /**
         * The album last bound, read by the click listener; null until the first bind, and then no
         * tap is posted.
         */
        private Album album;

        FolderViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (album != null) {
                        PhotoPickerBus.getInstance().post(album);
                    }
                }
            });
        }

        void bind(Album album) {
            this.album = album;
            name.setText(album.getName());
            count.setText(String.valueOf(album.getCount()));
            // The cover is the album's cover picture from the media store, cropped to fill the
            // image view.
            GlideManager.getGlide(cover.getContext(), album.getCoverUri()).centerCrop().into(cover);
        }
    }
}
