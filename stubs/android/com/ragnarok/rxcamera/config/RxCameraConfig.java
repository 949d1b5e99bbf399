// Stand-in for RxCamera's com.ragnarok.rxcamera.config.RxCameraConfig: the settings a camera is
// opened with.
package com.ragnarok.rxcamera.config;

import android.graphics.Point;

import com.ragnarok.rxcamera.SurfaceCallback;

import java.io.File;

public class RxCameraConfig {

    public final int currentCameraId;
    public final boolean autoFocus;
    public final boolean allowVideoRecording;
    public final int minPreferPreviewFrameRate;
    public final int maxPreferPreviewFrameRate;
    public final Point preferPreviewSize;
    public final boolean handleSurfaceEvent;
    public final File videoRecordingDir;
    public final SurfaceCallback.SurfaceListener surfaceListener;

    RxCameraConfig(int currentCameraId, boolean autoFocus, boolean allowVideoRecording, int minPreferPreviewFrameRate,
                   int maxPreferPreviewFrameRate, Point preferPreviewSize, boolean handleSurfaceEvent,
                   File videoRecordingDir, SurfaceCallback.SurfaceListener surfaceListener) {
        this.currentCameraId = currentCameraId;
        this.autoFocus = autoFocus;
        this.allowVideoRecording = allowVideoRecording;
        this.minPreferPreviewFrameRate = minPreferPreviewFrameRate;
        this.maxPreferPreviewFrameRate = maxPreferPreviewFrameRate;
        this.preferPreviewSize = preferPreviewSize;
        this.handleSurfaceEvent = handleSurfaceEvent;
        this.videoRecordingDir = videoRecordingDir;
        this.surfaceListener = surfaceListener;
    }

    @Override
    public String toString() {
        return "RxCameraConfig{cameraId=" + currentCameraId + ", autoFocus=" + autoFocus + ", video=" + allowVideoRecording
                + ", fps=" + minPreferPreviewFrameRate + "-" + maxPreferPreviewFrameRate + ", previewSize=" + preferPreviewSize
                + ", videoDir=" + videoRecordingDir + "}";
    }
}
