// Stand-in for RxCamera's com.ragnarok.rxcamera.action.RxCameraActionBuilder: actions on an open
// camera. The stand-in camera has fixed focus and metering, so an area action succeeds at once.
package com.ragnarok.rxcamera.action;

import android.hardware.Camera;

import com.ragnarok.rxcamera.RxCamera;

import java.util.List;

import rx.Observable;

public class RxCameraActionBuilder {

    private final RxCamera camera;

    public RxCameraActionBuilder(RxCamera camera) {
        this.camera = camera;
    }

    public Observable<RxCamera> areaFocusAction(List<Camera.Area> focusAreas) {
        return areaAction(focusAreas);
    }

    public Observable<RxCamera> areaMeterAction(List<Camera.Area> meterAreas) {
        return areaAction(meterAreas);
    }

    private Observable<RxCamera> areaAction(List<Camera.Area> areas) {
        if (!camera.isOpenCamera()) {
            return Observable.error(new IllegalStateException("camera is closed"));
        }
        if (areas == null || areas.isEmpty()) {
            return Observable.error(new IllegalArgumentException("no area given"));
        }
        return Observable.just(camera);
    }
}
