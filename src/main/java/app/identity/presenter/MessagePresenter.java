/*
 * Pages through the user's messages 20 at a time and deletes selected ones, updating the message
 * view. Every loadMessages call shares pageOffset, loading and endReached: loading blocks
 * overlapping requests, endReached stops paging after the first empty page, and pageOffset is the
 * page index sent to the service. deleteMessages does not touch this paging state.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Message;
import ir.raldero.mobile.android.model.service.MessageService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.message.MessageView;

import java.util.List;

public class MessagePresenter {

    private MessageView view;
    private MessageService messageService;
    private UserService userService;

    /**
     * Holds a page index, not an item offset: it is sent with a page size of 20 and grows by one
     * after each successful response.
     */
    private int pageOffset = 0;
    private boolean loading = false;
    /**
     * Set on the first empty page and not cleared anywhere in this class, so later loadMessages
     * and refresh calls return at once.
     */
    private boolean endReached = false;

    public MessagePresenter(MessageView view) {
        this.view = view;
        this.messageService = new MessageService();
        this.userService = new UserService(view);

    }

    public void deleteMessages(final List<Message> messages) {
        messageService.deleteSomeMessage(userService.getUserId(), messages, new ServiceCallback<Void>() {

            @Override
            public void onSuccessful(Void data) {
                view.removeMessages(messages);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                view.showToast(type.getMessage());
            }

            @Override
            public void onStart() {
                view.setEmptyContentVisible(false);
                view.showLoading(true);
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }
        });
    }

    public void loadMessages() {

        if (loading || endReached) {
            return;
        }

        messageService.getMessages(userService.getUserId(), pageOffset, 20, new ServiceCallback<List<Message>>() {

            @Override
            public void onSuccessful(List<Message> data) {
                // An empty page ends paging; the empty-content view appears only if the very first
                // page (offset 0) had no messages.
                if (data.size() == 0) {
                    endReached = true;
                    if (pageOffset == 0) {
                        view.setEmptyContentVisible(true);
                    }
                } else {
                    view.showMessages(data);
                }
                // Advances even after an empty page. On error or failure the offset stays the
                // same, so the next call asks for the same page again.
                pageOffset++;
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                view.showToast(type.getMessage());
            }

            @Override
            public void onStart() {
                loading = true;
                if (pageOffset == 0) {
                    view.setEmptyContentVisible(false);
                    view.showLoading(true);
                }
            }

            @Override
            public void onFinish() {
                loading = false;
                view.showLoading(false);
            }
        });
    }

    /**
     * Requests only the next page; it does not reset pageOffset or endReached.
     */
    public void refresh() {
        loadMessages();
    }

}
