/*
 * Callbacks that HomeNavigator uses on the home screen: highlight a tab in the bar, and switch the
 * shown content to a tab.
 */
package ir.raldero.mobile.android.view.home;

import app.ui.base.BaseView;
import app.identity.presenter.HomeNavigator;
import app.identity.presenter.HomeNavigator.Tab;

public interface HomeView extends BaseView<HomeNavigator> {

    void updateNavigation(Tab tab);

    void changeTab(Tab tab);
}
