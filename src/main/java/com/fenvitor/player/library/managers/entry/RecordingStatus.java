package com.fenvitor.player.library.managers.entry;

/**
 * Download state of an on-demand stream, with the progress in percent while it downloads.
 */
public class RecordingStatus {

    public enum Status {
        NOT_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED
    }

    public final Status status;

    // 0 to 100 while downloading
    public final int progress;

    public RecordingStatus(Status status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return status + (status == Status.DOWNLOADING ? " " + progress + "%" : "");
    }
}
