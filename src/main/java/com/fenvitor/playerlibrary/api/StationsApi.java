package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.fenvitor.playerlibrary.model.Schedule;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrieve station/tenant configuration
 */
public interface StationsApi {
    /**
     * Get station details.
     * Filtered by carrier.
     */
    @GET("stations/{id}")
    Observable<Station> getStation(@Path("id") String tenantId, @Query("carrier") String carrier);

    /**
     * Get all channels for a specific tenant.
     * Filtered by carrier.
     */
    @GET("stations/{id}/channels")
    Observable<List<Channel>> getChannels(@Path("id") String tenantId, @Query("quality") String quality, @Query("carrier") String carrier);

    /**
     * Get all Social networks structure for a tenant.
     */
    @GET("stations/{id}/social")
    Observable<List<SocialGroup>> getSocialItems(@Path("id") String tenantId);

    /**
     * Get all social posts configured for a tenant.
     */
    @GET("stations/{id}/news")
    Observable<List<SocialNews>> getStationNews(@Path("id") String tenantId, @Query("networks") List<String> socialKeys);

    /**
     * Get tenant schedule.
     */
    @GET("stations/{id}/schedule")
    Observable<Schedule> getSchedule(@Path("id") String tenantId);

    /**
     * Get photo galleries for a tenant
     */
    @GET("stations/{id}/galleries")
    @Headers("Content-Type:application/json")
    Observable<List<PhotoGallery>> getGalleries(@Path("id") String tenantId);

    /**
     * Get the photos of a particular photo gallery
     */
    @GET("stations/{id}/galleries/{galleryId}/photos")
    @Headers("Content-Type:application/json")
    Observable<List<Photo>> getGalleryPhotos(@Path("galleryId") String galleryId, @Path("id") String tenantId);

    /**
     * Get the station view layout
     */
    @GET("stations/{id}/layout")
    Observable<Map<String, Object>> getStationView(@Path("id") String stationId, @Query("version") Long version, @Query("isDev") Boolean isDev);
}
