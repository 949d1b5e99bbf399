// Stand-in for HockeyApp's CrashManager (net.hockeyapp.android), which cannot run here: register() writes each
// uncaught exception of the process to a file in the app's files dir (then passes it on), and on the next
// register() reports the crashes found there: the newest becomes getLastCrashDetails() and the listener hears
// onNewCrashesFound(). Nothing is uploaded: when the listener asks for automatic upload, the files are only
// logged (android.util.Log) and deleted.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

import net.hockeyapp.android.objects.CrashDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class CrashManager {

    private static final String TAG = "HockeyCrashManager";
    private static final String DIR = "hockeyapp-crashes";
    private static final String FORMAT = "text/plain";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static boolean handlerInstalled;
    private static CrashDetails lastCrashDetails;

    private CrashManager() {
    }

    public static synchronized void register(Context context, String appIdentifier, CrashManagerListener listener) {
        final File dir = new File(context.getFilesDir(), DIR);
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                write(dir, thread, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            });
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files);
        File newest = files[files.length - 1];
        lastCrashDetails = read(newest);
        Log.d(TAG, files.length + " crash(es) found for " + appIdentifier + ", user " + listener.getUserID());
        listener.onNewCrashesFound();
        if (listener.shouldAutoUploadCrashes()) {
            for (File file : files) {
                Log.d(TAG, "not sent (no crash service here), removed: " + file.getName());
                if (!file.delete()) {
                    Log.w(TAG, "could not remove " + file);
                }
            }
        }
    }

    public static synchronized CrashDetails getLastCrashDetails() {
        return lastCrashDetails;
    }

    /** File content: the thread name on the first line, then the stack trace. */
    private static void write(File dir, Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, String.format("%019d.stacktrace", System.currentTimeMillis()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((thread.getName() + "\n" + trace).getBytes(UTF8));
        } catch (IOException e) {
            Log.e(TAG, "could not write crash", e);
        }
    }

    private static CrashDetails read(File file) {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } catch (IOException e) {
            Log.e(TAG, "could not read crash " + file, e);
            return null;
        }
        String text = new String(data, UTF8);
        int newline = text.indexOf('\n');
        if (newline < 0) {
            return new CrashDetails(text, null, FORMAT);
        }
        return new CrashDetails(text.substring(0, newline), text.substring(newline + 1), FORMAT);
    }
}
