package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Base of the players that ExoPlayerService runs for one entry (stream). A subclass plays, pauses,
 * stops and seeks; it reports its state through the onPlay* callbacks, which publish EntryEvents
 * through PlayerManager. While playing, the position is polled once a second and published as a
 * ProgressEvent (seconds), which PlayerManager also keeps as the entry's resume position.
 */
public abstract class EntryPlayer {

    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 2000;

    protected final String TAG = getClass().getSimpleName();
    protected final Context context;
    protected final Stream entry;

    private final Handler progressHandler;
    private long playStartTime = 0;
    private int lastPlayPosition = 0;
    private int retries = 0;
    private boolean recording = false;
    private boolean polling = false;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            publishProgress();
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "retry " + retries);
            play();
        }
    };

    public EntryPlayer(Context context, Stream entry) {
        this.context = context;
        this.entry = entry;
        Looper looper = Looper.myLooper();
        progressHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public Stream getEntry() {
        return entry;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    /**
     * The current position in milliseconds.
     */
    protected abstract long getProgress();

    /**
     * @param position in seconds
     */
    protected abstract void seekToPosition(int position);

    /**
     * Whether a failure is first retried (a few times) before it is reported as ERROR.
     */
    protected boolean shouldRetryOnError() {
        return false;
    }

    /**
     * What to open: the downloaded file of an on-demand entry when there is one, else its URL
     * (which may itself be a local path, as for personal recordings).
     */
    protected String getUrl() {
        RecordingsManager recordingsManager = RecordingsManager.getInstance();
        if (!Boolean.TRUE.equals(entry.getLive()) && recordingsManager != null && recordingsManager.isDownloaded(entry)) {
            return recordingsManager.getStreamFile(entry).getAbsolutePath();
        }
        return entry.getUrl();
    }

    /**
     * The saved position of this entry, in seconds (0 if none), to resume on-demand playback.
     */
    protected int getLastPosition() {
        return PlayerManager.getInstance() != null ? PlayerManager.getInstance().getLastProgress(entry) : 0;
    }

    /**
     * The last position this player reported while playing, in seconds.
     */
    public int getLastPlayPosition() {
        return lastPlayPosition;
    }

    public void startRecording() {
        Log.d(TAG, "startRecording for " + entry.getId());
        recording = true;
    }

    public void stopRecording() {
        Log.d(TAG, "stopRecording for " + entry.getId() + " recording=" + recording);
        recording = false;
    }

    protected void onPlayPrepare() {
        publish(EntryEvent.State.PREPARING, 0);
    }

    protected void onPlayStart() {
        retries = 0;
        progressHandler.removeCallbacks(retryRunnable);
        if (playStartTime == 0) {
            playStartTime = System.currentTimeMillis();
        }
        publish(EntryEvent.State.STARTED, 0);
        progressHandler.removeCallbacks(progressRunnable);
        polling = true;
        progressHandler.post(progressRunnable);
    }

    protected void onPlayPause() {
        progressHandler.removeCallbacks(retryRunnable);
        endPlaying(EntryEvent.State.PAUSED);
    }

    protected void onPlayStop() {
        progressHandler.removeCallbacks(retryRunnable);
        if (recording) {
            stopRecording();
        }
        endPlaying(EntryEvent.State.STOPPED);
    }

    protected void onPlayEnd() {
        endPlaying(EntryEvent.State.END);
    }

    /**
     * A player that retries is played again after a short delay, up to MAX_RETRIES times in a
     * row (onPlayStart resets the count); only then is ERROR published.
     */
    protected void onPlayError() {
        if (shouldRetryOnError() && retries < MAX_RETRIES) {
            retries++;
            Log.d(TAG, "error, retry " + retries + " of " + MAX_RETRIES);
            progressHandler.removeCallbacks(progressRunnable);
            polling = false;
            publish(EntryEvent.State.PREPARING, 0);
            progressHandler.removeCallbacks(retryRunnable);
            progressHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);
            return;
        }
        retries = 0;
        if (recording) {
            stopRecording();
        }
        endPlaying(EntryEvent.State.ERROR);
    }

    /**
     * Stops polling, saves the position once more and publishes the state with the time played
     * since the start, in milliseconds.
     */
    private void endPlaying(EntryEvent.State state) {
        progressHandler.removeCallbacks(progressRunnable);
        if (polling) {
            polling = false;
            publishProgress();
        }
        long played = playStartTime > 0 ? System.currentTimeMillis() - playStartTime : 0;
        playStartTime = 0;
        publish(state, played);
    }

    private void publishProgress() {
        lastPlayPosition = (int) (getProgress() / 1000);
        if (PlayerManager.getInstance() != null) {
            PlayerManager.getInstance().updateProgress(new ProgressEvent(entry, lastPlayPosition));
        }
    }

    private void publish(EntryEvent.State state, long time) {
        if (PlayerManager.getInstance() != null) {
            PlayerManager.getInstance().updateEntry(new EntryEvent(entry, state, time));
        }
    }
}
