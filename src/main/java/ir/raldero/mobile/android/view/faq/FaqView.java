/*
 * Callbacks that FaqPresenter uses to show loading, messages and FAQ pages, and to read the paging
 * cursor and page size.
 */
package ir.raldero.mobile.android.view.faq;

import app.ui.base.BaseView;
import app.identity.presenter.FaqPresenter;

import ir.raldero.mobile.android.model.entity.Faq;

import java.util.List;

public interface FaqView extends BaseView<FaqPresenter> {

    void showLoading(boolean onOff);

    void showToast(String message);

    enum ViewState {list, empty, retryLoading}

    void showFaqs(List<Faq> faqs);

    void showState(ViewState state);

    int getPage();

    int getPageSize();
}
