// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (YouTubeAndroidPlayerApi), which
// cannot run here: why a player could not be initialised. The YouTube app service the API needs is not on this
// device, so the stand-in always reports SERVICE_MISSING.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
