/*
 * Plays one Stream entry through ExoPlayer and, for live AAC and MP3 streams, can tap the decoded
 * PCM into an MP3 file. The constructor builds the player and sets playWhenReady. The IDLE branch
 * of onPlayerStateChanged then calls preparePlayer, which picks a local file or HTTP source,
 * fetches a stream token first when the entry needs auth, and hands the source to finishPrepare.
 * The stopped, ended and error flags gate the state and error callbacks and decide what play()
 * does next. Recording shares recordingOutputStream and androidLame between the renderer's
 * playback thread and startRecording/stopRecording, with recordingLock guarding the writes and the
 * close.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.icyokhttp.OkHttpDataSourceFactory;
import com.fenvitor.player.library.managers.media.icyokhttp.PlayerCallback;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AudioPlayer extends EntryPlayer implements Player.EventListener, PlayerCallback {

    private Subscription authSubscription;

    /**
     * Only stop() sets stopped and nothing clears it, so a stopped instance ignores play(). play()
     * clears ended and error, then restarts from zero or rebuilds the player.
     */
    private boolean stopped = false, ended = false, error = false;
    private Handler handler;
    private ExoPlayer player;
    private AndroidLame androidLame;
    /**
     * Guards the encoder and recordingOutputStream between the thread writing decoded PCM and the
     * thread that runs stopRecording.
     */
    private final Object recordingLock = new Object();
    private BufferedOutputStream recordingOutputStream = null;
    /**
     * Wall-clock start of the current recording in milliseconds, or 0 when not recording;
     * getProgress uses it to publish elapsed seconds.
     */
    private long recordintStart = 0;


    public AudioPlayer(Context context, Stream stream) {
        super(context, stream);
        Log.d(TAG, "AudioPlayer " + stream.getName() + " " + stream.getType());
        // The handler is passed to the MediaCodec renderer as its event handler.
        handler = new Handler();
        initPlayer();
        // With the player still idle, this raises a state change that onPlayerStateChanged answers
        // by calling preparePlayer.
        player.setPlayWhenReady(true);
    }

    /**
     * Stop the playing
     */
    private synchronized void cleanPlayer() {
        // Nulling the field makes getProgress return 0 and makes play() skip setPlayWhenReady
        // until initPlayer builds a new player.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
        // Cancelling a pending token request keeps its callback from preparing the player after it
        // was released.
        if (authSubscription != null) {
            authSubscription.unsubscribe();
            authSubscription = null;
        }
    }

    private void initPlayer() {
        // Opus and Vorbis both use the Opus extension renderer, with the platform decoder as the
        // fallback for what it cannot decode, and have no recording tap.
        if (entry.getType() == Stream.TypeEnum.OPUS || entry.getType() == Stream.TypeEnum.VORBIS) {
            Renderer audioRenderer = new LibopusAudioRenderer();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = new ExoPlayer.Builder(context, audioRenderer, new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT)).setTrackSelector(trackSelector).build();
        } else {
            TrackSelector trackSelector =
                    new DefaultTrackSelector();

            Renderer audioRenderer = new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, handler, null, AudioCapabilities.getCapabilities(context)) {
                // Holds the sample rate of the first input format seen, which becomes LAME's input
                // sample rate.
                int sampleRate = 0;

                @Override
                protected DecoderReuseEvaluation onInputFormatChanged(FormatHolder formatHolder) throws ExoPlaybackException {
                    Format newFormat = formatHolder.format;
                    Log.d(TAG, "onInputFormatChanged");
                    // The encoder lives in the AudioPlayer field, so a rebuild in play() reuses
                    // the encoder made from the first format seen.
                    if (androidLame == null) {
                        LameBuilder lameBuilder = new LameBuilder();
                        sampleRate = newFormat.sampleRate;
                        Log.d(TAG, "sampleRate=" + sampleRate);
                        lameBuilder.inSampleRate = sampleRate;
                        androidLame = lameBuilder.build();
                    }
                    return super.onInputFormatChanged(formatHolder);
                }

                @Override
                protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodecAdapter codec, ByteBuffer buffer, int bufferIndex, int bufferFlags, int sampleCount, long bufferPresentationTimeUs, boolean shouldSkip, boolean isLastBuffer, Format format) throws ExoPlaybackException {
                    // The PCM must be copied before super runs, because the parent consumes the
                    // buffer by moving its position. The absolute get() calls leave the position
                    // untouched. The copy is made only while a recording stream is open.
                    int before = buffer.position();
                    byte[] temp = null;
                    if (recordingOutputStream != null) {
                        temp = new byte[buffer.remaining()];
                        for (int i = 0; i < buffer.remaining(); i++)
                            temp[i] = buffer.get(buffer.position() + i);
                    }
                    boolean result = super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex, bufferFlags, sampleCount, bufferPresentationTimeUs, shouldSkip, isLastBuffer, format);
                    int after = buffer.position();
                    try {
                        // If super reports the buffer fully handled, all copied bytes are encoded.
                        // Otherwise only the consumed part is: position 0 before and 4096 after
                        // encodes the first 4096 copied bytes, and a buffer that did not advance
                        // writes nothing.
                        if (temp != null) {
                            if (result)
                                writeToMp3(temp, temp.length);
                            else if (after > before)
                                writeToMp3(temp, after - before);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            // AAC, MP3 and every other type that is neither Opus nor Vorbis play through this
            // tapped renderer alone.
            player = new ExoPlayer.Builder(context, audioRenderer)
                    .setTrackSelector(trackSelector).build();
        }
        player.addListener(this);
    }

    /**
     * Splits interleaved 16-bit stereo PCM into two channels and encodes them with LAME, appending
     * the MP3 bytes to the open recording. The null check runs inside recordingLock because
     * stopRecording may close and clear the stream after the caller's unlocked check; a cleared
     * stream makes the call a no-op. size / 4 sizes each channel array: 4096 bytes are 1024 frames
     * of 2 left bytes and 2 right bytes.
     */
    private void writeToMp3(byte[] buf, int size) throws Exception {

        short[] left = new short[size / 4];
        short[] right = new short[size / 4];
        int len = byteToShort(buf, size, left, right);
        // 8192 bytes is the output space given to LAME for one call. encode returns how many bytes
        // it produced, and 0 or less writes nothing.
        byte[] mp3buf = new byte[8192];
        synchronized (recordingLock) {
            if (recordingOutputStream == null) {
                return;
            }
            int encoded = androidLame.encode(left, right, len, mp3buf);
            if (encoded > 0) {
                recordingOutputStream.write(mp3buf, 0, encoded);
            }
        }
    }

    /**
     * Walks the bytes two at a time. Samples at offsets divisible by 4 go to left, the next ones
     * go to right, and index advances after each right sample. For size 8, offsets 0 and 4 fill
     * left[0] and left[1], offsets 2 and 6 fill right[0] and right[1], and it returns 2, the frame
     * count passed to encode.
     */
    private int byteToShort(byte[] buf, int size, short[] left, short[] right) {
        int index = 0;
        for (int i = 0; i < size; i += 2) {
            short val = byteToShortLE(buf[i], buf[i + 1]);
            if (i % 4 == 0) {
                left[index] = val;
            } else {
                right[index] = val;
                index++;
            }
        }
        return index;
    }

    /**
     * Combines two bytes as a little-endian 16-bit sample, and masking with 0xFF stops sign
     * extension of the low byte. Example: b1 = 0x34 and b2 = 0x12 give 0x1234; b1 = (byte) 0xFF
     * with b2 = 0x00 gives 255 rather than -1.
     */
    private short byteToShortLE(byte b1, byte b2) {
        return (short) (b1 & 0x00FF | (b2 & 0x00FF) << 8);
    }


    /**
     * Announces preparation, then chooses the data source by URL. Anything HttpUrl cannot parse as
     * http or https is read as a local file; otherwise OkHttp streams it, after a token request
     * when the entry needs auth.
     */
    private void preparePlayer() {
        onPlayPrepare();
        final Uri uri = Uri.parse(getUrl());
        Log.d(TAG, uri.toString());

        MediaSource mediaSource;

        if (HttpUrl.parse(getUrl()) == null) {
            mediaSource = new ProgressiveMediaSource.Factory(
                    new FileDataSourceFactory(), new DefaultExtractorsFactory()).createMediaSource(uri);
            finishPrepare(mediaSource);
        } else {
            if (entry.getNeedsAuth()) {
                Log.d(TAG, "get stream token");
                // Cancelling any earlier token request means only the newest reply prepares the
                // player.
                if (authSubscription != null) {
                    authSubscription.unsubscribe();
                    authSubscription = null;
                }
                authSubscription = ProfileManager.getInstance().
                        getStreamTokenObservable(entry.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<StreamToken>() {
                    @Override
                    public void call(StreamToken streamToken) {
                        if (streamToken == null) {
                            onPlayError();
                            return;
                        }
                        // A QUERY token is added as a URL query parameter named by the token. Any
                        // other token type prepares the plain URI with no token applied.
                        if (streamToken.getType() == StreamToken.TypeEnum.QUERY) {
                            Uri newUri = uri.buildUpon().appendQueryParameter(streamToken.getName(), streamToken.getValue()).build();
                            MediaSource mediaSource = buildMediaSource(newUri);
                            finishPrepare(mediaSource);

                        } else {
                            MediaSource mediaSource = buildMediaSource(uri);
                            finishPrepare(mediaSource);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onPlayError();
                    }
                });
            } else {
                mediaSource = buildMediaSource(uri);
                finishPrepare(mediaSource);
            }
        }
    }


    /**
     * Builds a new OkHttp client on every call, with 5-second connect and read timeouts, so a
     * stalled stream fails within seconds. Passing this as the PlayerCallback sends the data
     * source's callbacks, such as stream metadata, to the callback methods at the end of this
     * class.
     */
    private MediaSource buildMediaSource(Uri uri) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(client, RetrofitUtils.getInstance().getUserAgent(), null,
                this);


        // This is the MediaSource representing the media to be played.
        return new ProgressiveMediaSource.Factory(okHttpDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(uri);
    }


    /**
     * Prepares whichever player the field holds now; the state listener then sees READY and
     * reports start or pause.
     */
    private void finishPrepare(MediaSource mediaSource) {

        //prepare init
        player.prepare(mediaSource);
        // The saved position is restored only for on-demand entries. 000 is octal zero, so this is
        // a non-zero check; the position is in seconds and seekTo takes milliseconds.
        if (!entry.getLive() &&getLastPosition() != 000) {
            player.seekTo(getLastPosition() * 1000L);
        }
    }


    @Override
    public void startRecording() {
        super.startRecording();
        Log.d(TAG, "startRecording");
        // Starts only when not already recording, not stopped or in error, playing, live, and of
        // type AAC or MP3, the types built with the tapped renderer; a second call while recording
        // does nothing.
        if (recordingOutputStream == null && !stopped && !error && player != null && player.getPlayWhenReady() && entry.getLive() &&
                (entry.getType() == Stream.TypeEnum.AAC || entry.getType() == Stream.TypeEnum.MP3)) {
            try {
                Log.d(TAG, "createRecordingOutputStream");
                recordingOutputStream = new BufferedOutputStream(new FileOutputStream(RecordingsManager.getInstance().getPathForPersonalRecording(entry)));
                recordintStart = System.currentTimeMillis();
                RecordingsManager.getInstance().getRecordingStatusObservable().onNext(RecordingsManager.PersonalRecordingStatus.newStart());
            } catch (Exception e) {
                Log.e(TAG, "error creating recording file", e);
            }
        }
    }

    @Override
    public void stopRecording() {
        super.stopRecording();
        Log.d(TAG, "stopRecording");
        // The outer check is unlocked. The flush, close and clearing all happen under
        // recordingLock, so a writeToMp3 in progress either finishes first or then sees null.
        if (recordingOutputStream != null) {
            synchronized (recordingLock) {
                try {
                    Log.d(TAG, "closeRecordingOutputStream");
                    // flush writes the frames LAME still holds before the file closes; androidLame
                    // is still null if no input format has been seen.
                    if (androidLame != null) {
                        byte[] mp3buf = new byte[8192];
                        int flushed = androidLame.flush(mp3buf);
                        if (flushed > 0) {
                            recordingOutputStream.write(mp3buf, 0, flushed);
                        }
                    }
                    recordingOutputStream.flush();
                    recordingOutputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "error closing recording file", e);
                    // Close is attempted again after any failure, and its own failure is ignored,
                    // so the stream is always cleared.
                    try {
                        recordingOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                recordingOutputStream = null;
            }
            // Zeroing recordintStart stops getProgress from publishing recording progress. The
            // recordings list is then refreshed for the station that owns this entry's channel.
            recordintStart = 0;
            RecordingsManager.getInstance().getRecordingStatusObservable().onNext(RecordingsManager.PersonalRecordingStatus.newStop());
            RecordingsManager.getInstance().updateRecordingsObservable(StationManager.getInstance().getStationForChannel(entry.getChannel().getId()).getId());
        }
    }

    @Override
    public synchronized void play() {
        Log.d(TAG, "play " + stopped + " " + error);
        // A stopped player never restarts. After a normal end playback restarts at position 0.
        // After an error the player is rebuilt, and once playWhenReady is set below, the IDLE
        // branch of the listener prepares the new idle player.
        if (!stopped) {
            if (ended) {
                ended = false;
                player.seekTo(0);
            } else if (error) {
                error = false;
                cleanPlayer();
                initPlayer();
            }
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public synchronized void pause() {
        // While a retry is pending (error set) player events are ignored, so onPlayPause would
        // not run: call it here to cancel the retry and publish PAUSED.
        if (error) {
            onPlayPause();
        }
        player.setPlayWhenReady(false);
    }

    /**
     * stopped is set before the release, so the listener guards ignore any later state or error
     * callback.
     */
    @Override
    public synchronized void stop() {
        stopped = true;
        onPlayStop();
        cleanPlayer();
    }

    @Override
    protected long getProgress() {
        // Also publishes recording progress on each call: 125000 ms since recordintStart is
        // published as 125 seconds. Returns the playback position in milliseconds, or 0 once the
        // player is released.
        if (player != null) {
            if (recordintStart > 0) {
                RecordingsManager.getInstance().getRecordingStatusObservable().onNext(RecordingsManager.PersonalRecordingStatus.newProgress((int) (System.currentTimeMillis() - recordintStart) / 1000));
            }
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected void seekToPosition(int positionSec) {
        // Converts seconds to milliseconds: positionSec 90 seeks to 90000 ms.
        player.seekTo(positionSec * 1000);
    }

    @Override
    protected boolean shouldRetryOnError() {
        return true;
    }

    // ExoPlayer listener

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
        // Once stopped, ended or in error, events are ignored until play() clears the flag, so a
        // failure is reported only once.
        if (stopped || ended || error) {
            return;
        }
        if (playbackState == ExoPlayer.STATE_READY) {
            if (playWhenReady) {
                onPlayStart();
            } else {
                // A paused live stream is stopped, which returns the player to IDLE. The next
                // play() sets playWhenReady, and the IDLE branch below prepares the stream again,
                // fetching a new token if needed.
                onPlayPause();
                if (entry.getLive()) {
                    player.stop();
                }
            }
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            // A live stream is treated as failed when it ends. An on-demand entry counts as
            // finished only when the last saved position is within 10 of its duration: last
            // position 500 with duration 600 gives 510 < 600, an error, while 595 gives 605, a
            // normal end.
            if (entry.getLive()) {
                error = true;
                onPlayError();
            } else if (getLastPosition() + 10 < entry.getDuration()) {
                error = true;
                onPlayError();
            } else {
                ended = true;
                onPlayEnd();
            }
        } else if (playbackState == ExoPlayer.STATE_IDLE && playWhenReady) {
            Log.d(TAG, "need stream reinitialization (initial play or resume live)");
            preparePlayer();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError", error);
        // Only the first error is reported; play() later clears the flag and rebuilds the player.
        if (stopped || ended || this.error) {
            return;
        }
        this.error = true;
        onPlayError();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    // Callback listener
    @Override
    public void playerStarted() {

    }

    @Override
    public void playerPCMFeedBuffer(boolean playing, int audioBufferSizeMs,
                                    int audioBufferCapacityMs) {

    }

    @Override
    public void playerStopped(int perf) {

    }

    @Override
    public void playerException(Throwable t) {

    }

    @Override
    public void playerMetadata(String key, String value) {
        Log.d(TAG, "playerMedatada " + key + " " + value);
        // Only non-empty StreamTitle values replace the track data; other metadata keys are only
        // logged.
        if (key.equals("StreamTitle")) {
            if (!StringUtil.isStringEmpty(value)) {
                Log.d(TAG, "update metadata");
                PlayerManager.getInstance().updateTrackData(new TrackDataEvent(entry, new TrackData(value)));
            }
        }
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {

    }
}
