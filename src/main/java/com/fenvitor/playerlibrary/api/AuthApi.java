package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Authentication API, for Payfone and stream tokens
 */
public interface AuthApi {

    /**
     * Initiate the Payfone authentication.
     */
    @GET("auth/payfone/authenticate")
    @Headers("Content-Type:application/json")
    Observable<Void> authenticateWithPayfone();

    /**
     * Register the current user.
     */
    @POST("auth/register")
    @Headers("Content-Type:application/json")
    Observable<Void> register();

    /**
     * Get and register the anonymous user.
     */
    @POST("auth/register/anonymous")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> registerAnonymous(@Query("advertisingIdentifier") String adId);

    /**
     * Get user profile information
     */
    @GET("auth/profile")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> profile();

    /**
     * Save the user profile information
     */
    @POST("auth/profile")
    @Headers("Content-Type:application/json")
    Observable<UserProfile> updateProfile(@Body UserProfile userProfile);

    /**
     * Get the stream authorization token
     */
    @POST("auth/streams/{id}")
    @Headers("Content-Type:application/json")
    Observable<StreamToken> getStreamToken(@Path("id") String streamId);
}
