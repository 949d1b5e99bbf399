package com.fenvitor.player.library.managers.chat;

import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Station chat: the topic of a station and its comments.
 */
public interface ChatService {

    @GET("stations/{id}/chat")
    Observable<ChatTopic> getChatTopic(@Path("id") String stationId);

    /**
     * The comments of a topic, oldest first.
     */
    @GET("chat/topics/{id}/comments")
    Observable<List<ChatComment>> getComments(@Path("id") String topicId);

    /**
     * Posts a comment; the answer is the comment as stored, with its id and date.
     */
    @POST("chat/topics/{id}/comments")
    @Headers("Content-Type:application/json")
    Observable<ChatComment> postComment(@Path("id") String topicId, @Body ChatComment comment);
}
