// Stand-in for the Google Cast framework's CastSession (play-services-cast-framework), which cannot run here: a
// session with a receiver. No cast device is ever found, so none is ever made.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final RemoteMediaClient remoteMediaClient;
    private final boolean connected;

    private CastSession(RemoteMediaClient remoteMediaClient, boolean connected) {
        this.remoteMediaClient = remoteMediaClient;
        this.connected = connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public boolean isConnected() {
        return connected;
    }
}
