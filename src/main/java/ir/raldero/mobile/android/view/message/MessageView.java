/*
 * Defines what the message presenter can ask of its screen: add pages, remove deleted messages,
 * toggle the empty state, and show loading and toasts.
 */
package ir.raldero.mobile.android.view.message;

import app.ui.base.BaseView;
import app.identity.presenter.MessagePresenter;

import ir.raldero.mobile.android.model.entity.Message;

import java.util.List;

public interface MessageView extends BaseView<MessagePresenter> {
    void showMessages(List<Message> messages);

    void removeMessages(List<Message> messages);

    void setEmptyContentVisible(boolean visible);

    void showLoading(boolean show);

    void showToast(String message);
}
