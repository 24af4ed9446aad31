/*
 * Async wrappers over MessageApi. Each method builds the default Retrofit client, calls one
 * endpoint for the given user and enqueues it with the caller's ApiCallback through
 * RetrofitCallback. Only deleteSomeMessage reshapes its input before sending.
 */
package ir.raldero.mobile.android.model.repository.message;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.DeleteMessagesDto;
import ir.raldero.mobile.android.model.dto.MessagesResponseMessage;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageWebRepository {

    public void deleteAllMessage(Long userId, ApiCallback<Void> callBack) {
        RetrofitClient.create().create(MessageApi.class)
                .deleteAllMessages(userId)
                .enqueue(RetrofitCallback.of(callBack));
    }

    public void deleteMessage(Long userId, Long messageId, ApiCallback<Void> callBack) {
        RetrofitClient.create().create(MessageApi.class)
                .deleteMessage(userId, messageId)
                .enqueue(RetrofitCallback.of(callBack));
    }

    /**
     * Only message ids are sent. For messages with ids 4 and 9, the body carries msgIds [4, 9]. An
     * empty list still sends a request with no ids.
     */
    public void deleteSomeMessage(Long userId, List<Message> messages, ApiCallback<Void> callBack) {
        List<Long> msgIds = new ArrayList<>();
        // Ids are collected in the list's order, and duplicates are kept.
        for (Message message : messages)
            msgIds.add(message.getId());

        DeleteMessagesDto deleteMessagesDto = DeleteMessagesDto.builder()
                .msgIds(msgIds)
                .build();

        RetrofitClient.create().create(MessageApi.class)
                .deleteSomeMessages(userId, deleteMessagesDto)
                .enqueue(RetrofitCallback.of(callBack));
    }

    /**
     * Page and size pass through unchanged as query parameters.
     */
    public void getMessages(Long userId, Integer page, Integer size, ApiCallback<Response<MessagesResponseMessage>> callBack) {
        RetrofitClient.create().create(MessageApi.class)
                .getAllMessages(userId, page, size)
                .enqueue(RetrofitCallback.of(callBack));
    }

    /**
     * The result type is Void, so the callback receives no body.
     */
    public void seenMessage(Long userId, Long messageId, ApiCallback<Void> callBack) {
        RetrofitClient.create().create(MessageApi.class)
                .seenMessage(userId, messageId)
                .enqueue(RetrofitCallback.of(callBack));
    }

}
