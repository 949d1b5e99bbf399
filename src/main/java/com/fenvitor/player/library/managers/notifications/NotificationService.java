package com.fenvitor.player.library.managers.notifications;

import com.fenvitor.playerlibrary.model.NotificationByStation;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Push notification settings of the current user (the Accept-User header).
 */
public interface NotificationService {

    /**
     * Whether notifications are on, per station.
     */
    @GET("notifications/stations")
    Observable<List<NotificationByStation>> getNotificationsStatus();

    @POST("notifications/stations/{id}")
    @Headers("Content-Type:application/json")
    Observable<Void> setNotificationStatus(@Path("id") String stationId, @Query("enabled") boolean enabled);

    /**
     * Registers the push token of this device.
     */
    @POST("notifications/token")
    @Headers("Content-Type:application/json")
    Observable<Void> updateToken(@Query("token") String token);
}
