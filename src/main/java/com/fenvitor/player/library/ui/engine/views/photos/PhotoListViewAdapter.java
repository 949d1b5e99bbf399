/*
 * Shows one gallery's photos as grid cells loaded through GlideManager. A tap on a cell opens
 * PhotoDialog, a full-screen DialogFragment, handing it only the image string through its
 * arguments bundle. Each holder keeps the photo it last bound so its single click listener opens
 * the right one. Taps are ignored once the fragment manager has saved its state.
 */
package com.fenvitor.player.library.ui.engine.views.photos;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.playerlibrary.model.Photo;

import java.util.List;

/**
 * Grid cells of the photos of one gallery. A tap shows the photo full screen.
 */
public class PhotoListViewAdapter extends RecyclerView.Adapter<PhotoListViewAdapter.PhotoViewHolder> {

    /**
     * Fragment tag the full-screen dialog is shown under.
     */
    private static final String TAG_PHOTO = "photo";

    private final LayoutInflater layoutInflater;
    private final FragmentManager fragmentManager;
    /**
     * May be null; getItemCount then counts it as empty.
     */
    private final List<Photo> photos;

    public PhotoListViewAdapter(LayoutInflater layoutInflater, FragmentManager fragmentManager, List<Photo> photos) {
        this.layoutInflater = layoutInflater;
        this.fragmentManager = fragmentManager;
        this.photos = photos;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.an_photo_list_item, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    /**
     * An inner class rather than a static one, because its click listener uses the adapter's
     * fragmentManager.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private Photo photo;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Showing a DialogFragment commits a fragment transaction, and a commit after
                    // the state is saved throws IllegalStateException. A tap that arrives then,
                    // such as during a configuration change, is dropped.
                    if (photo != null && !fragmentManager.isStateSaved()) {
                        PhotoDialog.newInstance(photo.getImage())
                                .show(fragmentManager, TAG_PHOTO);
                    }
                }
            });
        }

        void bind(Photo photo) {
            // Remembered so the click listener opens this cell's current photo.
            this.photo = photo;
            GlideManager.getGlide(image.getContext(), photo.getImage()).into(image);
        }
    }

    /**
     * One photo over the whole screen; a tap closes it.
     */
    public static class PhotoDialog extends DialogFragment {
        private static final String KEY_IMAGE = "image";

        /**
         * The image goes into the arguments bundle rather than a field. The framework recreates
         * fragments through the no-argument constructor and restores only their arguments.
         */
        public static PhotoDialog newInstance(String image) {
            PhotoDialog dialog = new PhotoDialog();
            Bundle args = new Bundle();
            args.putString(KEY_IMAGE, image);
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Black full-screen theme with no title bar; requestWindowFeature has to run before
            // setContentView below.
            Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Inflated without a parent, because setContentView attaches the view to the dialog
            // window.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.an_photo_dialog, null);
            ImageView image = view.findViewById(R.id.image);

            GlideManager.getGlide(getActivity(), getArguments().getString(KEY_IMAGE)).into(image);

            // The listener sits on the root view, which fills the screen, so a tap anywhere closes
            // the photo.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            dialog.setContentView(view);
            return dialog;
        }
    }
}
