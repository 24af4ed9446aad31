/*
 * Loads FAQ pages from FaqService and pushes them to the view, along with the loading indicator
 * and an empty or list state. The isLoading flag is set in onStart and cleared in onFinish, and
 * loadFaqs returns without a request while it is set. refresh starts again at page 0 using the
 * view's page size.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Faq;
import ir.raldero.mobile.android.model.service.FaqService;
import ir.raldero.mobile.android.view.faq.FaqView;

import java.util.List;

public class FaqPresenter {

    private final FaqView view;
    private final FaqService faqService;
    private boolean isLoading = false;

    public FaqPresenter(FaqView view) {
        this.view = view;
        faqService = new FaqService();
    }

    public void loadFaqs(int page, int pageSize) {
        if (isLoading) {
            return;
        }

        faqService.getAllFaqs(page, pageSize, new ServiceCallback<List<Faq>>() {

            @Override
            public void onSuccessful(List<Faq> data) {
                // The empty state is chosen only when the view reports page 0 and no items came
                // back, so an empty later page still shows the list; showFaqs receives the data in
                // both cases.
                if (data.size() == 0 && view.getPage() == 0) {
                    view.showState(FaqView.ViewState.empty);
                } else {
                    view.showState(FaqView.ViewState.list);
                }
                view.showFaqs(data);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                // Network errors get an alert, and every other failure type shows its message as a
                // toast.
                if (ErrorType.NETWORK_ERROR.equals(type)) {
                    view.showAlert();
                } else {
                    view.showToast(type.getMessage());
                }
            }

            @Override
            public void onStart() {
                isLoading = true;

                // The spinner and empty state appear only for the first page, so loading further
                // pages leaves the list on screen.
                if (view.getPage() == 0) {
                    view.showState(FaqView.ViewState.empty);
                    view.showLoading(true);
                }
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
                isLoading = false;
            }
        });
    }

    public void refresh() {
        loadFaqs(0, view.getPageSize());
    }

}
