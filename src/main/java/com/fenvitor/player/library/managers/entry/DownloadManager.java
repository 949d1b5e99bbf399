/*
 * DownloadManager is a static instance that initialize creates and clean drops.
 * downloadUrlToFileAsync registers a DownloadTask under its url and hands it to a pool of two
 * threads. The task streams the body into the part file, reports progress in whole percents, then
 * renames the part file onto the target; finished removes the task from the map. Success, failure
 * and cancel callbacks all run on the pool thread. The tasks map is guarded by the manager's lock,
 * and cancelled and call are volatile because cancel runs on other threads.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads on-demand streams to files, a few at a time, with progress and cancel. The data goes
 * to "<file>.part" first and is renamed to the file only once complete, so an existing file is
 * always a whole download.
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * At most two downloads run at once; the rest wait in the executor's queue.
     */
    private static final int PARALLEL_DOWNLOADS = 2;
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final String PART_SUFFIX = ".part";

    private static DownloadManager instance;

    private final OkHttpClient client;
    private final ExecutorService executor;

    // Downloads queued or running, by url
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * getInstance returns null until this runs and again after clean.
     */
    public static void initialize(Context context) {
        // A previous instance is cancelled and its pool shut down before being replaced.
        clean();
        instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Cancels every download and drops the instance
     */
    public static void clean() {
        if (instance != null) {
            instance.cancelAll();
            // shutdown still runs tasks that are already queued; each one finds cancelled set,
            // opens no connection and reports onDownloadCancel.
            instance.executor.shutdown();
        }
        instance = null;
    }

    private DownloadManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
        executor = Executors.newFixedThreadPool(PARALLEL_DOWNLOADS);
    }

    /**
     * Starts downloading url to the file at path in the background. A url already downloading is
     * not started twice.
     */
    public synchronized void downloadUrlToFileAsync(String url, String path, DownloadTaskListener listener) {
        // Duplicates are detected by url alone: a second request with another path or listener is
        // dropped, and its listener is never called.
        if (tasks.containsKey(url)) {
            Log.d(TAG, "already downloading " + url);
            return;
        }
        DownloadTask task = new DownloadTask(url, path, listener);
        // The task is registered before it is submitted, so finished always finds it in the map.
        tasks.put(url, task);
        executor.execute(task);
    }

    /**
     * Stops the download of url; its listener gets onDownloadCancel. Unknown urls are ignored.
     */
    public void cancelDownload(String url) {
        DownloadTask task;
        // The lock is held only for the lookup, and task.cancel runs outside it.
        synchronized (this) {
            task = tasks.get(url);
        }
        if (task != null) {
            task.cancel();
        }
    }

    private synchronized void cancelAll() {
        for (DownloadTask task : tasks.values()) {
            task.cancel();
        }
    }

    private synchronized void finished(DownloadTask task) {
        // The identity check keeps a newer task for the same url in the map. For example, if
        // onDownloadSuccess throws, the catch block calls finished a second time, and by then the
        // url may already belong to a new download.
        if (tasks.get(task.url) == task) {
            tasks.remove(task.url);
        }
    }

    private class DownloadTask implements Runnable {
        final String url;
        final String path;
        final DownloadTaskListener listener;
        volatile boolean cancelled;
        volatile Call call;

        DownloadTask(String url, String path, DownloadTaskListener listener) {
            this.url = url;
            this.path = path;
            this.listener = listener;
        }

        void cancel() {
            cancelled = true;
            // The local copy makes the null check and the cancel use the same Call even if the
            // field changes in between.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            File file = new File(path);
            File part = new File(path + PART_SUFFIX);
            try {
                // A task cancelled while still queued fails here without opening a connection.
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                download(file, part);
                // The task leaves the map before the listener runs, so a callback can start the
                // same url again.
                finished(this);
                Log.d(TAG, "downloaded " + url + " to " + path);
                listener.onDownloadSuccess(url, path);
            } catch (Exception e) {
                // Any failure or cancel removes the partial data, and the target file is left as
                // it was.
                part.delete();
                finished(this);
                // Cancel and failure are told apart by the flag rather than by the exception,
                // because a cancelled OkHttp call also ends in an IOException.
                if (cancelled) {
                    Log.d(TAG, "cancelled " + url);
                    listener.onDownloadCancel(url, path);
                } else {
                    Log.e(TAG, "download failed " + url, e);
                    listener.onDownloadFailed(url, path, e);
                }
            }
        }

        private void download(File file, File part) throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            call = client.newCall(new Request.Builder().url(url).build());
            // A cancel that came before the call existed
            if (cancelled) {
                // Executing a call that is already cancelled makes OkHttp throw an IOException at
                // once.
                call.cancel();
            }
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty response");
                }
                // contentLength is -1 when the server sends no length; progress is then never
                // reported and the completeness check is skipped.
                long total = body.contentLength();
                long received = 0;
                int lastProgress = -1;
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The flag is checked after every read; Call.cancel also makes a blocked
                        // read throw.
                        if (cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buffer, 0, read);
                        received += read;
                        if (total > 0) {
                            // long arithmetic keeps received * 100 from overflowing on large
                            // files. For example, 5,000 of 20,000 bytes gives 25; starting from -1
                            // means 0% is reported too, and each percent is reported at most once.
                            int progress = (int) (received * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloadProgress(url, path, progress);
                            }
                        }
                    }
                } finally {
                    // The stream is closed on every path, so the catch in run can delete the part
                    // file.
                    out.close();
                }
                // A body cut short, for example 900 of 1000 bytes, fails instead of being renamed.
                if (total > 0 && received != total) {
                    throw new IOException("incomplete: " + received + " of " + total + " bytes");
                }
            } finally {
                response.close();
            }
            // A cancel that arrives after the body was fully read still prevents the rename.
            if (cancelled) {
                throw new IOException("cancelled");
            }
            // This parses as (exists && !delete) || !renameTo: an existing file is deleted first
            // so the part file can take its name, and if that delete fails the rename is not
            // attempted and the download fails.
            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                throw new IOException("cannot move download to " + file);
            }
        }
    }
}
