// Stand-in for the Google Cast framework's CastState (play-services-cast-framework), which cannot run here. The
// stand-in CastContext is always in NO_DEVICES_AVAILABLE.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
