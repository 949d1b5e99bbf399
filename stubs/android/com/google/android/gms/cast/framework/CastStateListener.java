// Stand-in for the Google Cast framework's CastStateListener (play-services-cast-framework), which cannot run
// here. The stand-in cast state never changes, so it is never called.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
