/*
 * Switches the home screen between the home, scan and menu tabs, updating both the shown content
 * and the navigation. loadHome selects the home tab and then asks UserService for the user.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.home.HomeView;

public class HomeNavigator {

    private final HomeView view;
    private final UserService userService;

    public HomeNavigator(HomeView view) {
        this.view = view;
        this.userService = new UserService(view);
    }

    public void selectTab(Tab tab) {
        view.changeTab(tab);
        view.updateNavigation(tab);
    }

    public void loadHome() {
        selectTab(Tab.home);
        userService.getUser();
    }

    public enum Tab {
        home,
        scan,
        menu
    }
}
