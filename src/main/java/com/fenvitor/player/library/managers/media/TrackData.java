package com.fenvitor.player.library.managers.media;

/**
 * What a stream says is playing now: the ICY StreamTitle, usually "Artist - Song".
 */
public class TrackData {

    private final String title;

    public TrackData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
