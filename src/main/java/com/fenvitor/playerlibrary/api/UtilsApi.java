package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Helpers for the player
 */
public interface UtilsApi {

    /**
     * Get the cover art for a track title (as the stream's metadata gives it).
     */
    @GET("utils/artwork")
    Observable<ArtWorkInfo> getArtwork(@Query("title") String title);
}
