// Stand-in for RxCamera's com.ragnarok.rxcamera.RxCameraData: a taken picture, as JPEG bytes with
// the matrix that turns it upright.
package com.ragnarok.rxcamera;

import android.graphics.Matrix;

public class RxCameraData {

    public byte[] cameraData;
    public Matrix rotateMatrix;
}
