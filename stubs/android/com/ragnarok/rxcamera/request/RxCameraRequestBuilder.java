// Stand-in for RxCamera's com.ragnarok.rxcamera.request.RxCameraRequestBuilder: the requests made
// to an open camera.
package com.ragnarok.rxcamera.request;

import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxCameraRequestBuilder {

    private final RxCamera camera;

    public RxCameraRequestBuilder(RxCamera camera) {
        this.camera = camera;
    }

    /**
     * Calls the shutter action, then emits the picture of the given size.
     *
     * @param isContinuousFocus whether to focus before taking it (the stand-in has nothing to focus)
     * @param flashMode         "auto", "on" or "off" (the stand-in has no flash)
     */
    public Observable<RxCameraData> takePictureRequest(boolean isContinuousFocus, final Func shutterAction,
                                                       final int pictureWidth, final int pictureHeight, String flashMode) {
        return Observable.fromCallable(new Callable<RxCameraData>() {
            @Override
            public RxCameraData call() {
                if (!camera.isOpenCamera()) {
                    throw new IllegalStateException("camera is closed");
                }
                if (shutterAction != null) {
                    shutterAction.call();
                }
                return camera.takePicture(pictureWidth, pictureHeight);
            }
        });
    }
}
