// Stand-in for RxCamera's com.ragnarok.rxcamera.RxCamera (a camera device): it opens no camera.
// "Opening" gives a camera with the wanted preview size that shows nothing, a picture is a plain
// grey frame of the asked size (JPEG), and a "recording" is a file holding such a frame.
package com.ragnarok.rxcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.ragnarok.rxcamera.action.RxCameraActionBuilder;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.request.RxCameraRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

public class RxCamera {

    private static final Point DEFAULT_PREVIEW_SIZE = new Point(640, 480);

    private final Context context;
    private final RxCameraConfig config;
    private boolean open = true;
    private boolean bindSurface;
    private boolean previewing;
    private File recordingFile;

    private RxCamera(Context context, RxCameraConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public static Observable<RxCamera> open(final Context context, final RxCameraConfig config) {
        return Observable.fromCallable(new Callable<RxCamera>() {
            @Override
            public RxCamera call() {
                return new RxCamera(context, config);
            }
        });
    }

    public RxCameraConfig getConfig() {
        return config;
    }

    public boolean isOpenCamera() {
        return open;
    }

    public boolean isBindSurface() {
        return bindSurface;
    }

    public boolean isRecording() {
        return recordingFile != null;
    }

    /**
     * @return the preview size: the one the config asks for, or 640x480
     */
    public Point getFinalPreviewSize() {
        return config.preferPreviewSize != null ? new Point(config.preferPreviewSize) : new Point(DEFAULT_PREVIEW_SIZE);
    }

    public Observable<RxCamera> bindTexture(TextureView textureView) {
        if (!open) {
            return Observable.error(new IllegalStateException("camera is closed"));
        }
        bindSurface = textureView != null;
        return Observable.just(this);
    }

    /**
     * Starts the (empty) preview; a config that handles surface events hears that its surface is
     * available.
     */
    public Observable<RxCamera> startPreview() {
        if (!open || !bindSurface) {
            return Observable.error(new IllegalStateException("no surface bound to the camera"));
        }
        previewing = true;
        if (config.handleSurfaceEvent && config.surfaceListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (previewing) {
                        config.surfaceListener.onSurfaceAvailable();
                    }
                }
            });
        }
        return Observable.just(this);
    }

    public RxCameraRequestBuilder request() {
        return new RxCameraRequestBuilder(this);
    }

    public RxCameraActionBuilder action() {
        return new RxCameraActionBuilder(this);
    }

    /**
     * Starts a recording into the config's video directory (the cache directory without one).
     *
     * @return false when the camera is closed, video is not allowed or a recording runs already
     */
    public boolean startVideoRecording() {
        if (!open || !config.allowVideoRecording || recordingFile != null) {
            return false;
        }
        File dir = config.videoRecordingDir != null ? config.videoRecordingDir : context.getCacheDir();
        recordingFile = new File(dir, "VID_" + System.currentTimeMillis() + ".jpg");
        return true;
    }

    /**
     * @return the path of the recorded file (a single plain frame), or null when nothing recorded
     */
    public String stopVideoRecording() {
        if (recordingFile == null) {
            return null;
        }
        File file = recordingFile;
        recordingFile = null;
        Point size = getFinalPreviewSize();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(plainFrame(size.x, size.y));
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public void closeCamera() {
        if (recordingFile != null) {
            stopVideoRecording();
        }
        boolean wasPreviewing = previewing;
        open = false;
        bindSurface = false;
        previewing = false;
        if (wasPreviewing && config.handleSurfaceEvent && config.surfaceListener != null) {
            config.surfaceListener.onSurfaceDestroy();
        }
    }

    /**
     * @return a plain grey frame of the given size as JPEG bytes
     */
    byte[] plainFrame(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    /**
     * Takes a picture: a plain frame, upright as it is.
     */
    public RxCameraData takePicture(int width, int height) {
        RxCameraData data = new RxCameraData();
        data.cameraData = plainFrame(width, height);
        data.rotateMatrix = new Matrix();
        return data;
    }
}
