/*
 * Downloads archive streams into app-private storage and lists the personal recordings kept in a
 * separate folder, with their display names held in SharedPreferences. Download status is kept per
 * stream URL in statusMap and pushed through per-URL subjects: startDownload hands the work to
 * DownloadManager, whose callbacks here update the status and the per-station list of downloaded
 * channels. That list is rebuilt from the latest ChannelsManager list, which also drives the
 * deletion of files whose streams are no longer listed. Player start events mark streams as
 * opened, which clears their "new" marker. initialize must run before getInstance is used, and
 * clean undoes it.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class RecordingsManager implements DownloadTaskListener {
    private static final String TAG = RecordingsManager.class.getSimpleName();

    //new recordings (that have not been opened yet) are shown for 5 days marked as new
    private static final long NEW_TIME = 5 * 24 * 60 * 60 * 1000;

    private static final String RECORDINGS_DIR = "recordings/";
    private static final String PERSONAL_RECORDINGS_DIR = "personal-recordings/";
    public static final String CHANNEL_PREFIX = "personal_recordings_";
    /**
     * Prefix of the preference flag set once a stream has been played; the full key comes from
     * getNewIndicatorKey.
     */
    private static final String KEY_OPENED = "recording_opened_";
    /**
     * Prefix of the preference that maps a personal recording's hashed file name to its display
     * name; files without such an entry are not listed.
     */
    private static final String KEY_PERSONAL_RECORDING_NAME = "personal_recording_";
    private static final String KEY_DO_NOT_SHOW_RECORDING_MESSAGE = "do_not_show_recording_message";

    /**
     * Null until initialize runs and again after clean, so getInstance returns null in those
     * periods.
     */
    private static RecordingsManager instance;
    private SharedPreferences sharedPreferences;
    private File baseDir;
    private File personalBaseDir;

    /**
     * One replaying subject per station id carrying that station's filtered list of downloaded
     * channels.
     */
    private Map<String, ReplaySubject<List<Channel>>> updateObservables = new HashMap<>();
    /**
     * Latest non-empty channel list received per station, kept so the downloaded list can be
     * refiltered without waiting for ChannelsManager.
     */
    private Map<String, List<Channel>> originalList = new HashMap<>();
    /**
     * One replaying subject per station id carrying the personal recordings channel built from
     * disk.
     */
    private Map<String, ReplaySubject<Channel>> recordingsObservable = new HashMap<>();
    /**
     * Per stream URL status subjects; PublishSubject, so a subscriber sees only statuses emitted
     * after it subscribes.
     */
    private Map<String, Subject<RecordingStatus, RecordingStatus>> observableMap = new HashMap<>();
    /**
     * Last known status per URL, first seeded from file existence in getObservable, then
     * overwritten by the download callbacks and deleteFile.
     */
    private Map<String, RecordingStatus> statusMap = new HashMap<>();
    /**
     * Filled by startDownload so onDownloadSuccess can map the callback URL back to its Stream.
     */
    private Map<String, Stream> streamMap = new HashMap<>();
    private Subscription playerSubscription;

    /**
     * Replays only the latest personal recording status and starts out holding a STOP status from
     * the constructor.
     */
    public ReplaySubject<PersonalRecordingStatus> recordingStatusObservable;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Creates both storage folders before anything builds paths under them, then begins listening
     * to player events.
     */
    private RecordingsManager(Context context) {
        baseDir = new File(context.getFilesDir(), RECORDINGS_DIR);
        baseDir.mkdirs();

        personalBaseDir = new File(context.getFilesDir(), PERSONAL_RECORDINGS_DIR);
        personalBaseDir.mkdirs();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        recordingStatusObservable = ReplaySubject.createWithSize(1);
        recordingStatusObservable.onNext(PersonalRecordingStatus.newStop());
        subscribeToPlayerEvents();
    }

    public static void initialize(Context context) {
        instance = new RecordingsManager(context);
    }

    public static RecordingsManager getInstance() {
        return instance;
    }

    /**
     * Because the status subject does not replay, the first value delivered is the next change;
     * callers needing the current state can ask isDownloading or isDownloaded. Values arrive on
     * the main thread and errors are only printed.
     */
    public synchronized Subscription subscribe(Stream stream, Action1<RecordingStatus> updateViewsAction) {
        return getObservable(stream)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(updateViewsAction, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Registers the stream for the callbacks, then the first getObservable call guarantees a
     * statusMap entry exists, so the lookup below cannot return null. A stream already DOWNLOADED
     * (file on disk) or DOWNLOADING is left alone.
     */
    public synchronized void startDownload(Stream stream) {
        Log.d(TAG, "startDownload " + stream.getId());

        streamMap.put(stream.getUrl(), stream);

        getObservable(stream);
        if (statusMap.get(stream.getUrl()).status != RecordingStatus.Status.NOT_DOWNLOADED) {
            Log.d(TAG, "stream is downloaded or in progress");
            return;
        }

        // Subscribers see DOWNLOADING at 0 immediately; the download writes to the same path that
        // isDownloaded and deleteOldFiles derive.
        getObservable(stream).onNext(new RecordingStatus(RecordingStatus.Status.DOWNLOADING, 0));
        DownloadManager.getInstance().downloadUrlToFileAsync(stream.getUrl(), getStreamFile(stream).getAbsolutePath(), this);
    }

    /**
     * Only cancels when statusMap says DOWNLOADING; the reset to NOT_DOWNLOADED arrives later
     * through onDownloadCancel. Any exception is printed and swallowed.
     */
    public synchronized void stopDownload(Stream stream) {
        try {
            Log.d(TAG, "stopDownload " + stream.getId());
            if (!isDownloading(stream)) {
                Log.d(TAG, "stream is not downloading");
                return;
            }

            DownloadManager.getInstance().cancelDownload(stream.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the deletion on a new thread so the caller is not blocked; a failed delete is ignored.
     */
    private void deleteFile(final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                File file = new File(path);
                file.delete();
            }
        }.start();
    }

    /**
     * False when no status was ever recorded for the URL, i.e. getObservable was never called for
     * it.
     */
    public boolean isDownloading(Stream stream) {
        return (statusMap.get(stream.getUrl()) != null &&
                statusMap.get(stream.getUrl()).status == RecordingStatus.Status.DOWNLOADING);
    }

    /**
     * Reads the disk directly and does not consult statusMap.
     */
    public boolean isDownloaded(Stream stream) {
        File file = new File(streamDownloadPath(stream));
        return file.exists();
    }

    /**
     * Status is reset and emitted, and the station's list refiltered, before the file itself is
     * removed asynchronously.
     */
    public void deleteFile(Stream stream) {
        RecordingStatus recordingStatus = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
        statusMap.put(stream.getUrl(), recordingStatus);
        getObservable(stream).onNext(recordingStatus);
        updateDownloadedList(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId());
        deleteFile(streamDownloadPath(stream));
    }

    public File getStreamFile(Stream stream) {
        return new File(streamDownloadPath(stream));
    }

    /**
     * Without a stored channel list this only makes sure the subject and its ChannelsManager
     * subscription exist; the list is emitted once that subscription delivers channels.
     */
    private void updateDownloadedList(String stationId) {
        if (originalList.get(stationId) == null) {
            getDownloadedSubject(stationId);
        } else {
            getDownloadedSubject(stationId).onNext(ProgramsUtils.filterDownloaded(originalList.get(stationId)));
        }
    }

    // DownloadTaskListener callbacks

    public void onDownloadSuccess(String url, String file) {
        // Finds the Stream stored by startDownload; it is used for analytics and to resolve the
        // station whose downloaded list is refreshed.
        Stream stream = streamMap.get(url);
        if (stream != null) {
            AnalyticsManager.getInstance().trackDownloadEvent(stream);
        }

        RecordingStatus recordingStatus = new RecordingStatus(RecordingStatus.Status.DOWNLOADED, 0);
        statusMap.put(url, recordingStatus);
        getObservable(url, file).onNext(recordingStatus);
        updateDownloadedList(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId());
    }

    /**
     * Failure and cancel both return to NOT_DOWNLOADED, which lets a later startDownload retry;
     * the exception itself is not used.
     */
    public void onDownloadFailed(String url, String file, Exception e) {
        RecordingStatus recordingStatus = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
        statusMap.put(url, recordingStatus);
        getObservable(url, file).onNext(recordingStatus);
    }

    /**
     * Progress is passed through unchanged; statusMap becomes DOWNLOADING here, which
     * isDownloading relies on.
     */
    public void onDownloadProgress(String url, String file, int progress) {
        RecordingStatus recordingStatus = new RecordingStatus(RecordingStatus.Status.DOWNLOADING, progress);
        statusMap.put(url, recordingStatus);
        getObservable(url, file).onNext(recordingStatus);
    }

    public void onDownloadCancel(String url, String file) {
        RecordingStatus recordingStatus = new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0);
        statusMap.put(url, recordingStatus);
        getObservable(url, file).onNext(recordingStatus);
    }

    /**
     * Intentionally empty; this listener has no view to update.
     */
    @Override
    public void setView(View view) {

    }

    /**
     * Stops the player-event subscription and drops the singleton; initialize is needed again
     * before getInstance returns an instance.
     */
    public static void clean(){
        if (instance != null && instance.playerSubscription != null) {
            instance.playerSubscription.unsubscribe();
        }
        instance = null;
    }

    /**
     * Example: a non-live stream created 2 days ago gives 172,800,000 ms, below NEW_TIME of
     * 432,000,000 ms, so it is new unless its opened flag is set; at 6 days it is not.
     */
    public boolean isNew(Stream stream) {
        //new stream marker appears on archive items newer that NEW_TIME only if user did not opened it yet
        //no stamp on live streams
        return (!stream.getLive())
                && (stream.getCreationTime() != null)
                && (System.currentTimeMillis() - stream.getCreationTime().getTime() < NEW_TIME)
                && !sharedPreferences.getBoolean(getNewIndicatorKey(stream), false);
    }

    /**
     * Example: id "abc" created at 1000 ms gives "recording_opened_abc_1000", or
     * "recording_opened_abc" without a creation time; the time part makes a re-created stream with
     * the same id count as unopened.
     */
    public String getNewIndicatorKey(Stream stream) {
        return KEY_OPENED + stream.getId() + (stream.getCreationTime() != null ? "_" + stream.getCreationTime().getTime() : "");
    }

    /**
     * Created once per station; the single ChannelsManager subscription made here feeds
     * originalList, prunes stale files and re-emits the filtered list. Null or empty lists are
     * dropped, so originalList only ever holds non-empty lists, and errors are ignored.
     */
    private ReplaySubject<List<Channel>> getDownloadedSubject(final String stationId) {
        ReplaySubject<List<Channel>> subject = updateObservables.get(stationId);
        if (subject == null) {
            // createWithSize(1) keeps only the latest list, so new subscribers get just that one.
            subject = ReplaySubject.createWithSize(1);
            updateObservables.put(stationId, subject);
            ChannelsManager.getInstance().getObservable(stationId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .filter(new Func1<List<Channel>, Boolean>() {
                @Override
                public Boolean call(List<Channel> channels) {
                    return channels != null && channels.size() > 0;
                }
            })
            .subscribe(new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    // Must be stored before updateDownloadedList, which otherwise would only look
                    // up the subject and emit nothing.
                    originalList.put(stationId, channels);

                    //clean old files
                    deleteOldFiles(stationId, channels);

                    // Now emits the list filtered by ProgramsUtils.filterDownloaded into the
                    // subject returned above.
                    updateDownloadedList(stationId);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
        return subject;
    }

    /**
     * Late subscribers get the last filtered list at once, delivered on the main thread.
     */
    public Observable<List<Channel>> getDownloadedObservable(String stationId) {
        return getDownloadedSubject(stationId)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The first request for a URL creates its subject and sets the status from whether the file
     * exists; afterwards the file argument is ignored and status comes only from updates.
     */
    private Subject<RecordingStatus, RecordingStatus> getObservable(String url, String filePath) {
        Subject<RecordingStatus, RecordingStatus> subject = observableMap.get(url);
        if (subject == null) {
            subject = PublishSubject.create();
            observableMap.put(url, subject);

            File file = new File(filePath);
            if (file.exists()) {
                statusMap.put(url, new RecordingStatus(RecordingStatus.Status.DOWNLOADED, 0));
            } else {
                statusMap.put(url, new RecordingStatus(RecordingStatus.Status.NOT_DOWNLOADED, 0));
            }
        }
        return subject;
    }

    private Subject<RecordingStatus, RecordingStatus> getObservable(Stream stream) {
        return getObservable(stream.getUrl(), streamDownloadPath(stream));
    }

    /**
     * Hex-encodes the digest two lowercase characters per byte: byte 0xA3 gives high nibble 10 as
     * 'a' and low nibble 3 as '3'. Returns null if MD5 is unavailable; the string is hashed with
     * the platform default charset.
     */
    private static String md5(final String in) {
        MessageDigest digest;
        String hash = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            hash = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Normal result is baseDir/stationId/streamId_creationMs, e.g. station "s1", stream "42", time
     * 1000 gives ".../recordings/s1/42_1000". If the channel or station lookup throws, the path
     * falls back to the URL's MD5 directly under baseDir.
     */
    private String streamDownloadPath(Stream stream) {
        String dirName = md5(stream.getUrl());
        try {
            Channel channel = stream.getChannel();
            Station station = StationManager.getInstance().getStationForChannel(channel.getId());
            dirName = station.getId() + "/" + stream.getId();
            if (stream.getCreationTime() != null) {
                dirName += "_" + stream.getCreationTime().getTime();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not obtain station for stream:" + stream.getId(), e);
        }

        return baseDir + "/" + dirName;
    }

    /**
     * Marks a stream opened when playback starts so isNew turns false; apply writes
     * asynchronously.
     */
    private void subscribeToPlayerEvents() {
        playerSubscription = PlayerManager.getInstance()
        .subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null &&
                    entryEvent.getState() == EntryEvent.State.STARTED) {
                    //mark stream as opened
                    sharedPreferences
                    .edit()
                    .putBoolean(getNewIndicatorKey(entryEvent.getEntry()), true)
                    .apply();
                }
            }
        });
    }

    /**
     * Builds the expected names with the same id_creationMs scheme as streamDownloadPath and
     * deletes every file in the station folder not among them. Files at the MD5 fallback path sit
     * outside the station folder and are not touched; a missing folder yields null and nothing is
     * deleted.
     */
    private void deleteOldFiles(String stationId, List<Channel> list) {
        final File dir = new File(baseDir, stationId);
        final List<String> filenames = new ArrayList<>();
        for (Channel channel : list) {
            for (Stream s : channel.getStreams()) {
                String filename = s.getId();
                if (s.getCreationTime() != null) {
                    filename += "_" + s.getCreationTime().getTime();
                }

                filenames.add(filename);
            }
        }
        final File[] toBeDeleted = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !filenames.contains(name);
            }
        });
        if (toBeDeleted != null) {
            for (File file : toBeDeleted) {
                boolean success = file.delete();
                if (!success) {
                    Log.e(TAG, "Failed to delete file:" + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Builds a synthetic channel whose id is CHANNEL_PREFIX plus the station id, with one MP3
     * stream per file that has a stored display name. add(0) reverses the listing order, and if a
     * file throws (e.g. no readable duration) the remaining files are skipped but the streams
     * built so far are returned.
     */
    public Channel getPersonalRecordingsChannel(String stationId) {
        Channel channel = new Channel();
        channel.setId(CHANNEL_PREFIX + stationId);
        channel.setStreams(new ArrayList<Stream>());
        try {
            //create personal-recordings folder if it doesn't exist
            File folder = new File(personalBaseDir + "/" + stationId + "/");
            if (folder != null) {
                folder.mkdirs();

                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String name = sharedPreferences.getString(KEY_PERSONAL_RECORDING_NAME + file.getName(), null);
                        if (name != null) {
                            Stream stream = new Stream();
                            stream.setName(name);
                            stream.setId(file.getName());
                            stream.setChannel(channel);
                            stream.setCreationTime(new Date(file.lastModified()));
                            stream.setDuration(getFileDuration(file.getAbsolutePath()));
                            stream.setLive(false);
                            stream.setType(Stream.TypeEnum.MP3);
                            stream.setUrl(file.getAbsolutePath());

                            channel.getStreams().add(0, stream);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error creating personal recordings channel", e);
        }
        Log.d(TAG, "created personal recordings channel for " + stationId + " with " + channel.getStreams().size() + " streams");

        return channel;
    }

    /**
     * A new subject is filled at once from disk, so the first subscriber receives the current
     * channel.
     */
    public ReplaySubject<Channel> getRecordingsObservable(String stationId) {
        ReplaySubject<Channel> subject = recordingsObservable.get(stationId);
        if (subject == null) {
            subject = ReplaySubject.createWithSize(1);
            recordingsObservable.put(stationId, subject);
            updateRecordingsObservable(stationId);
        }

        return subject;
    }

    /**
     * The subject must already exist via getRecordingsObservable; otherwise it is null and this
     * throws.
     */
    public void updateRecordingsObservable(String stationId) {
        ReplaySubject<Channel> subject = recordingsObservable.get(stationId);
        subject.onNext(getPersonalRecordingsChannel(stationId));
    }

    /**
     * The display name is the stream name, " - " and the current time; the file name is that
     * string's MD5. The preference entry is written now, before any file exists, so the recording
     * appears in the list once a file with that name is written. Returns null without a channel or
     * station.
     */
    public String getPathForPersonalRecording(Stream stream) {
        Channel channel = stream.getChannel();
        if (channel != null) {
            Station station = StationManager.getInstance().getStationForChannel(channel.getId());
            if (station != null) {
                //create personal-recordings folder if it doesn't exist
                File folder = new File(personalBaseDir + "/" + station.getId() + "/");
                folder.mkdirs();

                String name = stream.getName() + " - " + dateFormat.format(new Date());
                String finalName = md5(name);

                //create entry in shared preferences
                sharedPreferences
                .edit()
                .putString(KEY_PERSONAL_RECORDING_NAME + finalName, name)
                .apply();

                File file = new File(folder, finalName);
                Log.d(TAG, file.getAbsolutePath());
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Converts the reported milliseconds to whole seconds, e.g. 185,900 becomes 185. A missing
     * duration makes parseLong throw, which propagates to the caller; the retriever is released
     * either way.
     */
    private long getFileDuration(String path) {
        //get file duration
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(path);
            return Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                Log.e(TAG, "error releasing metadata retriever", e);
            }
        }
    }

    /**
     * The URL is the absolute file path and the id is the file name, matching
     * getPersonalRecordingsChannel. Removing the preference synchronously hides the recording even
     * while the asynchronous file delete is pending. The station id is read from the parent folder
     * name, and that station's recordings subject must already exist.
     */
    public void deletePersonalRecording(Stream stream) {
        deleteFile(stream.getUrl());

        sharedPreferences
        .edit()
        .remove(KEY_PERSONAL_RECORDING_NAME + stream.getId())
        .commit();

        File file = new File(stream.getUrl());
        File parentFolder = file.getParentFile();
        String stationId = parentFolder.getName();

        Log.d(TAG, "delete personal recording " + stationId + " - " + stream.getId());
        updateRecordingsObservable(stationId);
    }

    public ReplaySubject<PersonalRecordingStatus> getRecordingStatusObservable() {
        return recordingStatusObservable;
    }

    /**
     * True until setDoNotShowRecordingMessage stores the opt-out flag.
     */
    public boolean isShowRecordingDialog() {
        return !sharedPreferences.getBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, false);
    }

    public void setDoNotShowRecordingMessage() {
        sharedPreferences.edit().putBoolean(KEY_DO_NOT_SHOW_RECORDING_MESSAGE, true).apply();
    }

    /**
     * Status item for personal recordings; the factories set progress to 0 except newProgress,
     * which carries the given value.
     */
    public static class PersonalRecordingStatus {
        public int progress;
        public Action action;

        public PersonalRecordingStatus(Action action, int progress) {
            this.action = action;
            this.progress = progress;
        }

        public static PersonalRecordingStatus newStart() {
            return new PersonalRecordingStatus(Action.START, 0);
        }

        public static PersonalRecordingStatus newStop() {
            return new PersonalRecordingStatus(Action.STOP, 0);
        }

        public static PersonalRecordingStatus newProgress(int progress) {
            return new PersonalRecordingStatus(Action.PROGRESS, progress);
        }

        public static enum Action {
            START, STOP, PROGRESS
        }
    }
}
