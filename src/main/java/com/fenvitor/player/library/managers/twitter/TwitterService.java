package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * The timeline of a Twitter account, relayed by the server.
 */
public interface TwitterService {

    @GET("social/twitter/{user}/posts")
    Observable<List<SocialPost>> getUserTimeline(@Path("user") String user);
}
