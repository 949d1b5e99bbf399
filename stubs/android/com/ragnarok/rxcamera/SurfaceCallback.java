// Stand-in for RxCamera's com.ragnarok.rxcamera.SurfaceCallback: holds the listener type through
// which a camera whose config handles surface events reports its preview surface.
package com.ragnarok.rxcamera;

public class SurfaceCallback {

    public interface SurfaceListener {
        void onSurfaceAvailable();

        void onSurfaceDestroy();
    }
}
