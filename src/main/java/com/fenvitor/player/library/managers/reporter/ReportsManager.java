package com.fenvitor.player.library.managers.reporter;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends the reports of listeners (their text and one photo, video or audio file) to the station.
 */
public class ReportsManager {
    private static final String TAG = ReportsManager.class.getSimpleName();

    private static ReportsManager instance;

    private final ANRetrofit<ReportsService> anRetrofit;

    /**
     * getInstance returns null until this runs.
     */
    public static void initialize(Context context) {
        instance = new ReportsManager(context);
    }

    public static ReportsManager getInstance() {
        return instance;
    }

    private ReportsManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<ReportsService>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(ReportsService.class)
                .build();
    }

    /**
     * Uploads the report when subscribed; the result comes on the main thread.
     *
     * @param filePath the attached file, or null to send the text only
     */
    public Observable<Void> sendReport(String stationId, String name, String phone, String email, String message, String filePath) {
        MultipartBody.Part filePart = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.isFile()) {
                return Observable.error(new IllegalArgumentException("no file at " + filePath));
            }
            filePart = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse(getMimeType(file)), file));
        }
        Log.d(TAG, "sendReport station=" + stationId + " file=" + filePath);
        return anRetrofit.getService().sendReport(stationId, name, phone, email, message, filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Media type by file extension, e.g. image/jpeg for .jpg
    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type != null ? type : "application/octet-stream";
    }
}
