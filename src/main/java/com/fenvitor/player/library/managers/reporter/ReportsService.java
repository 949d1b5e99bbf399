package com.fenvitor.player.library.managers.reporter;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Upload of a listener's report (text and one photo, video or audio file) to a station.
 */
public interface ReportsService {

    /**
     * Multipart form: the text fields as plain text parts, the file as the part "file" (with its
     * file name and media type). Null parts are left out.
     */
    @Multipart
    @POST("stations/{id}/reports")
    Observable<Void> sendReport(@Path("id") String stationId,
                                @Part("name") String name,
                                @Part("phone") String phone,
                                @Part("email") String email,
                                @Part("message") String message,
                                @Part MultipartBody.Part file);
}
