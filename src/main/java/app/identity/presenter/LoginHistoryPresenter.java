/*
 * Loads the user's login history entries and revokes a business's access for a chosen entry. Both
 * requests use the user id from the UserService instance returned by getInstance. Each request
 * shows the loading indicator from onStart to onFinish and reports server errors and failures as
 * toasts, and refresh reloads the whole list.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.LoginHistory;
import ir.raldero.mobile.android.model.service.LoginHistoryService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.login_history.LoginHistoryView;

import java.util.List;

public class LoginHistoryPresenter {

    private final LoginHistoryView view;
    private final LoginHistoryService historyService;
    private final UserService userService;

    public LoginHistoryPresenter(LoginHistoryView view) {
        this.view = view;
        this.historyService = new LoginHistoryService();
        // Unlike the other presenters here, this takes the instance from UserService.getInstance
        // instead of creating a new UserService.
        this.userService = UserService.getInstance(view);
    }

    public void loadLoginHistory() {
        // Resets the view to show nothing before the request, so no earlier content stays visible
        // while the list loads.
        view.setState(LoginHistoryView.ViewState.nothingShow);
        historyService.getAllLoginHistory(userService.getUserId(), new ServiceCallback<List<LoginHistory>>() {

            @Override
            public void onSuccessful(List<LoginHistory> data) {
                view.showHistoryList(data);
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
                view.showLoading(true);
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }
        });
    }

    /**
     * Sends the entry's business id together with the user id to removeBusinessAccess; the view
     * changes only if the call succeeds.
     */
    public void removeHistory(LoginHistory history) {
        // On success, the same history entry is passed to view.onHistoryRemoved.
        historyService.removeBusinessAccess(userService.getUserId(), history.getBusinessId(), new ServiceCallback<Void>() {

            @Override
            public void onSuccessful(Void data) {
                view.onHistoryRemoved(history);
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
                view.showLoading(true);
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }
        });
    }

    /**
     * Reloads the full list; no paging state is kept between calls.
     */
    public void refresh() {
        loadLoginHistory();
    }
}
