/*
 * Retrofit endpoints for a user's message box. They cover paged listing, marking one message as
 * seen, and three ways of deleting: all messages, one message, or a chosen set.
 */
package ir.raldero.mobile.android.model.repository.message;

import ir.raldero.mobile.android.model.dto.DeleteMessagesDto;
import ir.raldero.mobile.android.model.dto.MessagesResponseMessage;
import ir.raldero.mobile.android.model.dto.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageApi {

    @DELETE("/users/{userId}/messages")
    Call<Void> deleteAllMessages(@Path("userId") Long userId);

    @DELETE("/users/{userId}/messages/{messageId}")
    Call<Void> deleteMessage(@Path("userId") Long userId, @Path("messageId") Long messageId);

    @HTTP(method = "DELETE", path = "/users/{userId}/someMessages", hasBody = true)
    Call<Void> deleteSomeMessages(@Path("userId") Long userId, @Body DeleteMessagesDto deleteMessagesDto);

    @GET("/users/{userId}/messages")
    Call<Response<MessagesResponseMessage>> getAllMessages(@Path("userId") Long userId, @Query("page") Integer page, @Query("size") Integer size);

    /**
     * A GET whose body is discarded (Void); only reaching the endpoint matters.
     */
    @GET("/users/{userId}/messages/{messageId}")
    Call<Void> seenMessage(@Path("userId") Long userId, @Path("messageId") Long messageId);

}
