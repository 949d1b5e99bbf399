// Stand-in for RxCamera's com.ragnarok.rxcamera.config.RxCameraConfigChooser: builds an
// RxCameraConfig.
package com.ragnarok.rxcamera.config;

import android.graphics.Point;

import com.ragnarok.rxcamera.SurfaceCallback;

import java.io.File;

public class RxCameraConfigChooser {

    private int cameraId = CameraUtil.getBackCameraId();
    private boolean autoFocus;
    private boolean allowVideoRecording;
    private int minFrameRate = -1;
    private int maxFrameRate = -1;
    private Point previewSize;
    private boolean handleSurfaceEvent;
    private File videoRecordingDir;
    private SurfaceCallback.SurfaceListener surfaceListener;

    private RxCameraConfigChooser() {
    }

    public static RxCameraConfigChooser obtain() {
        return new RxCameraConfigChooser();
    }

    public RxCameraConfigChooser useFrontCamera() {
        cameraId = CameraUtil.getFrontCameraId();
        return this;
    }

    public RxCameraConfigChooser useBackCamera() {
        cameraId = CameraUtil.getBackCameraId();
        return this;
    }

    public RxCameraConfigChooser setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public RxCameraConfigChooser allowVideoRecording(boolean allowVideoRecording) {
        this.allowVideoRecording = allowVideoRecording;
        return this;
    }

    public RxCameraConfigChooser setPreferPreviewFrameRate(int minFrameRate, int maxFrameRate) {
        this.minFrameRate = minFrameRate;
        this.maxFrameRate = maxFrameRate;
        return this;
    }

    /**
     * @param size      wanted preview size
     * @param isMaxSize whether the size is an upper bound; the stand-in camera's preview has the
     *                  wanted size either way
     */
    public RxCameraConfigChooser setPreferPreviewSize(Point size, boolean isMaxSize) {
        this.previewSize = size;
        return this;
    }

    public RxCameraConfigChooser setHandleSurfaceEvent(boolean handleSurfaceEvent) {
        this.handleSurfaceEvent = handleSurfaceEvent;
        return this;
    }

    public RxCameraConfigChooser setVideoRecorginDir(File dir) {
        this.videoRecordingDir = dir;
        return this;
    }

    public RxCameraConfigChooser setSurfaceListener(SurfaceCallback.SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
        return this;
    }

    public RxCameraConfig get() {
        return new RxCameraConfig(cameraId, autoFocus, allowVideoRecording, minFrameRate, maxFrameRate, previewSize,
                handleSurfaceEvent, videoRecordingDir, surfaceListener);
    }
}
