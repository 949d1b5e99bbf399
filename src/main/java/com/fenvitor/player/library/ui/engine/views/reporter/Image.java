package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * A picture of the device gallery (or one just taken), with its thumbnail when the media store
 * has one.
 */
public class Image {

    private int id;
    private int thumbId;
    private Uri uri;
    private Uri thumbUri;
    private Album album;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The thumbnail when there is one, else the picture itself.
     */
    public Uri getThumbUri() {
        return thumbUri != null ? thumbUri : uri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }
}
