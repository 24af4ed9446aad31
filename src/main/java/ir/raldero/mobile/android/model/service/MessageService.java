/*
 * Wraps the message endpoints of MessageWebRepository for callers that use ServiceCallback. Every
 * public method first calls onStart on the caller's callback. It then hands the request to the
 * repository inside a DelegatingCallback built around that same callback, overriding only
 * onResponse. The other callback events are left to DelegatingCallback. The repository is the only
 * state, and each service instance makes its own.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.MessagesResponseMessage;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Message;
import ir.raldero.mobile.android.model.repository.message.MessageWebRepository;

import java.util.List;

import retrofit2.Call;

public class MessageService {
    private final MessageWebRepository messageWebRepository;

    {
        // Set in an instance initializer, so the implicit no-argument constructor still gives each
        // service its own repository.
        messageWebRepository = new MessageWebRepository();
    }

    public void deleteAllMessage(
            Long userId,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        messageWebRepository.deleteAllMessage(userId, new DelegatingCallback<Void>(callback) {
            @Override
            public void onResponse(Call<Void> call, Void response) {
                // The call has no body, so the success value forwarded here is the Void response,
                // which is null.
                callback.onSuccessful(response);
            }
        });
    }

    public void deleteMessage(
            Long userId,
            Long messageId,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        messageWebRepository.deleteMessage(userId, messageId, new DelegatingCallback<Void>(callback) {
            @Override
            public void onResponse(Call<Void> call, Void response) {
                callback.onSuccessful(response);
            }
        });
    }

    public void deleteSomeMessage(
            Long userId,
            List<Message> messages,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        // The Message objects go to the repository as given; the service does no filtering or
        // deduplication of the list.
        messageWebRepository.deleteSomeMessage(userId, messages, new DelegatingCallback<Void>(callback) {
            @Override
            public void onResponse(Call<Void> call, Void response) {
                callback.onSuccessful(response);
            }
        });
    }

    public void getMessages(Long userId, Integer page, Integer size, ServiceCallback<List<Message>> callback) {
        callback.onStart();
        messageWebRepository.getMessages(userId, page, size, new DelegatingCallback<Response<MessagesResponseMessage>>(callback) {
            @Override
            public void onResponse(Call<Response<MessagesResponseMessage>> call, Response<MessagesResponseMessage> response) {
                // A missing layer of the envelope (the response, its message, or the message's
                // list) is reported as a failure with a bare Exception and APP_ERROR. An empty
                // list does not count as missing and reaches onSuccessful.
                if (response == null || response.getMessage() == null || response.getMessage().getMessages() == null) {
                    callback.onFailure(new Exception(), ErrorType.APP_ERROR);
                } else {
                    callback.onSuccessful(response.getMessage().getMessages());
                }
            }
        });
    }

    public void seenMessage(
            Long userId,
            Long messageId,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        messageWebRepository.seenMessage(userId, messageId, new DelegatingCallback<Void>(callback) {
            @Override
            public void onResponse(Call<Void> call, Void response) {
                callback.onSuccessful(response);
            }
        });
    }
}
