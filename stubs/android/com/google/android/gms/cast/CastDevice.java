// Stand-in for Google Cast's CastDevice (play-services-cast), which cannot run here: a receiver device. None is
// ever found, so none is ever made.
package com.google.android.gms.cast;

public final class CastDevice {

    private final String friendlyName;

    private CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
