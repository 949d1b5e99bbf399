/*
 * Declares two Retrofit GET calls for a station's photo galleries, one listing its galleries and
 * one listing a gallery's photos. Each returns an Observable that sends its request when
 * subscribed.
 */
package com.fenvitor.player.library.managers.photos;

import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Photo galleries of a station (the same calls as StationsApi.getGalleries and getGalleryPhotos).
 */
public interface PhotoGalleryService {

    @GET("stations/{id}/galleries")
    @Headers("Content-Type:application/json")
    Observable<List<PhotoGallery>> listPhotoGalleries(@Path("id") String stationId);

    /**
     * The gallery id sits under the station id in the path, so both ids are needed to name the
     * gallery.
     */
    @GET("stations/{id}/galleries/{galleryId}/photos")
    @Headers("Content-Type:application/json")
    Observable<List<Photo>> listPhotos(@Path("id") String stationId, @Path("galleryId") String galleryId);
}
