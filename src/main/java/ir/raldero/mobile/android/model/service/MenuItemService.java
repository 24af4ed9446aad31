/*
 * Loads menu items from the local repository. The callback-only interface reports results without
 * a network request.
 */
package ir.raldero.mobile.android.model.service;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.model.entity.MenuItem;
import ir.raldero.mobile.android.model.repository.menu.MenuItemLocalRepository;

import java.util.List;

public class MenuItemService {

    private final MenuItemLocalRepository menuItemLocalRepository;

    public MenuItemService(HasContext applicationContext) {
        menuItemLocalRepository = new MenuItemLocalRepository(applicationContext);
    }

    /**
     * The callback is passed straight to the repository, which invokes onSuccessful.
     */
    public void getMenuItems(GetMenuItemsCallback callback) {
        menuItemLocalRepository.getMenuItems(callback);
    }

    /**
     * Has only a success method; no error path exists for menu loading.
     */
    public interface GetMenuItemsCallback {
        void onSuccessful(List<MenuItem> items);
    }
}
