/*
 * Binds a list of photo galleries to grid cells, each showing the gallery's name and a cover
 * loaded through GlideManager. A gallery with no image gets a bundled default picture. Each holder
 * remembers the gallery it last bound. Its click listener, set once when the holder is created,
 * reads that field at tap time, so a recycled cell posts the gallery it currently shows on
 * PhotoGalleryListBus.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.List;

/**
 * Grid cells of the station's photo galleries: cover and name. A tap posts the gallery on
 * {@link PhotoGalleryListBus}.
 */
public class PhotoGalleryListViewAdapter extends RecyclerView.Adapter<PhotoGalleryListViewAdapter.GalleryViewHolder> {

    private final LayoutInflater layoutInflater;
    /**
     * Held by reference and may be null, in which case getItemCount reports zero.
     */
    private final List<PhotoGallery> photoGalleries;

    public PhotoGalleryListViewAdapter(LayoutInflater layoutInflater, List<PhotoGallery> photoGalleries) {
        this.layoutInflater = layoutInflater;
        this.photoGalleries = photoGalleries;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.an_photo_gallery_list_item, parent, false);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        holder.bind(photoGalleries.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cell is ever bound against it.
        return photoGalleries == null ? 0 : photoGalleries.size();
    }

    static class GalleryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        /**
         * Set by bind and read by the click listener; it is null until the first bind, and the
         * listener checks for that.
         */
        private PhotoGallery photoGallery;

        GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoGallery != null) {
                        PhotoGalleryListBus.getInstance().post(photoGallery);
                    }
                }
            });
        }

        void bind(PhotoGallery photoGallery) {
            this.photoGallery = photoGallery;
            name.setText(photoGallery.getName());
            // A gallery without an image loads the bundled default picture instead of keeping the
            // cover a recycled cell showed before.
            if (photoGallery.getImage() != null) {
                GlideManager.getGlide(image.getContext(), photoGallery.getImage()).into(image);
            } else {
                GlideManager.getGlide(image.getContext(), R.drawable.photo_gallery_preview_default_image).into(image);
            }
        }
    }
}
