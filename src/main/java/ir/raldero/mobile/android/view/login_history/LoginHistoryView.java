/*
 * Defines what the login-history presenter can ask of its screen: loading, toasts, the list,
 * removals and which view state is shown.
 */
package ir.raldero.mobile.android.view.login_history;

import app.ui.base.BaseView;
import app.identity.presenter.LoginHistoryPresenter;

import ir.raldero.mobile.android.model.entity.LoginHistory;

import java.util.List;

public interface LoginHistoryView extends BaseView<LoginHistoryPresenter> {
    void showLoading(boolean show);

    void showToast(String message);

    void onHistoryRemoved(LoginHistory history);

    void showHistoryList(List<LoginHistory> loginHistories);

    void setState(ViewState viewState);

    /**
     * In LoginHistoryActivity.setState, list shows the recycler, empty shows the message, and
     * nothingShow hides both.
     */
    enum ViewState {
        list, empty, nothingShow
    }
}
