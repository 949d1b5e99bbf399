package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A device folder (media store bucket) with its pictures.
 */
public class Album {

    private String id;
    private String name;
    private long coverId;
    // An album is made from its first picture, and the count goes up for each further one.
    private int count = 1;
    private final List<Image> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverId(long coverId) {
        this.coverId = coverId;
    }

    /**
     * The picture shown for the folder.
     */
    public Uri getCoverUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + coverId);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Image> getImages() {
        return images;
    }
}
