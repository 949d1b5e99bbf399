package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * The media sent with a report: a picture (content uri), or a video or audio clip (file uri).
 */
public class ReportAttachment {

    public enum Type {
        Image,
        Video,
        Audio
    }

    private final Type type;
    private final Uri uri;

    public ReportAttachment(Type type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public Type getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }
}
