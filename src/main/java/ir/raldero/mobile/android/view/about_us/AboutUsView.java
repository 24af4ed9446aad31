/*
 * Callbacks the about-us screen offers its presenter: icons, toast, loading indicator, version
 * text and a description string.
 */
package ir.raldero.mobile.android.view.about_us;

import app.ui.base.BaseView;
import app.identity.presenter.AboutUsPresenter;

/**
 * View of the about-us screen.
 */
public interface AboutUsView extends BaseView<AboutUsPresenter> {

	void loadImages();

	void showToast(String message);

	void showLoading(boolean show);

	void showVersion();

	void showDescription(String description);
}
