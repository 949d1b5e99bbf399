/*
 * Shows device pictures as square cells of a three-column grid. The cell height is computed once
 * from the screen width. Each holder loads a picture's thumbnail through GlideManager. On a tap it
 * posts the Image it last bound to PhotoPickerBus.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Square thumbnails of device pictures, one grid cell each. A tap posts the picture on
 * {@link PhotoPickerBus}.
 */
public class DevicePhotoAdapter extends RecyclerView.Adapter<DevicePhotoAdapter.PhotoViewHolder> {

    // columns of the reporter's picture grid
    private static final int COLUMNS = 3;

    private final AppCompatActivity activity;
    private final List<Image> images;
    private final int cellSize;

    public DevicePhotoAdapter(AppCompatActivity activity, List<Image> images) {
        this.activity = activity;
        this.images = images;
        // The cell height is the screen width divided by three, in whole pixels, e.g. 1080 px
        // gives 360 and 1081 px also gives 360. It is fixed at construction, so a later change of
        // width is not seen.
        cellSize = activity.getResources().getDisplayMetrics().widthPixels / COLUMNS;
    }

    /**
     * Every picture takes one cell.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // Returns a lookup with span 1 for every position, unlike the folder adapter's full-row
        // lookup.
        return new GridLayoutManager.DefaultSpanSizeLookup();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.an_reporter_photo_item, parent, false);
        // Setting the height to the cell size makes cells square when the grid spans the full
        // screen width in three columns.
        itemView.getLayoutParams().height = cellSize;
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.bind(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        /**
         * The picture last bound; a tap before any bind posts nothing.
         */
        private Image item;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        PhotoPickerBus.getInstance().post(item);
                    }
                }
            });
        }

        void bind(Image item) {
            this.item = item;
            // getThumbUri falls back to the full picture when the media store gave no thumbnail.
            GlideManager.getGlide(activity, item.getThumbUri()).centerCrop().into(image);
        }
    }
}
