// Stand-in for RxCamera's com.ragnarok.rxcamera.config.CameraUtil: camera ids and the mapping of a
// touch point to a camera area. The stand-in camera (no device is opened) has a back camera 0 and
// a front camera 1.
package com.ragnarok.rxcamera.config;

import android.graphics.Point;
import android.graphics.Rect;

public class CameraUtil {

    private static final int BACK_CAMERA_ID = 0;
    private static final int FRONT_CAMERA_ID = 1;

    public static int getBackCameraId() {
        return BACK_CAMERA_ID;
    }

    public static int getFrontCameraId() {
        return FRONT_CAMERA_ID;
    }

    /**
     * Maps a point of a view of the given size to a square camera area of the given size around
     * it, in camera area coordinates (-1000 to 1000 on both axes), kept inside that range.
     */
    public static Rect transferCameraAreaFromOuterSize(Point center, Point outerSize, int size) {
        int x = outerSize.x > 0 ? center.x * 2000 / outerSize.x - 1000 : 0;
        int y = outerSize.y > 0 ? center.y * 2000 / outerSize.y - 1000 : 0;
        int left = clamp(x - size / 2, -1000, 1000 - size);
        int top = clamp(y - size / 2, -1000, 1000 - size);
        return new Rect(left, top, left + size, top + size);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
