// Stand-in for HockeyApp's CrashDetails (net.hockeyapp.android.objects), which cannot run here: a crash that the
// stand-in CrashManager wrote down on this device.
package net.hockeyapp.android.objects;

public class CrashDetails {

    private final String threadName;
    private final String throwableStackTrace;
    private final String format;

    public CrashDetails(String threadName, String throwableStackTrace, String format) {
        this.threadName = threadName;
        this.throwableStackTrace = throwableStackTrace;
        this.format = format;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getThrowableStackTrace() {
        return throwableStackTrace;
    }

    public String getFormat() {
        return format;
    }
}
