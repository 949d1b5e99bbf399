// Stand-in for HockeyApp's CrashManagerListener (net.hockeyapp.android), which cannot run here: what the stand-in
// CrashManager asks and tells the app. Each method does nothing, or answers "no", unless overridden.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }

    public String getUserID() {
        return null;
    }

    public void onNewCrashesFound() {
    }
}
