/*
 * Builds the side-menu entries in code from string and drawable resources and passes them to a
 * callback. getAllItems creates a new list on each call and adds nine items in a fixed order:
 * profile, message box, scan history, FAQs, support, passcode, privacy, about us, logout. Each
 * item pairs a localized title, an icon and an item type. getMenuItems runs synchronously, so the
 * callback fires before it returns. Nothing is cached, and titles are resolved against whatever
 * context the provider gives at call time.
 */
package ir.raldero.mobile.android.model.repository.menu;

import android.content.Context;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.MenuItem;
import ir.raldero.mobile.android.model.service.MenuItemService;

import java.util.ArrayList;
import java.util.List;

public class MenuItemLocalRepository {

    /**
     * May be null; getAllItems checks it before any use.
     */
    private final HasContext contextProvider;


    public MenuItemLocalRepository(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }


    private List<MenuItem> getAllItems() {

        Context context;

        // Created before the context check, so the no-context path still returns a non-null list.
        List<MenuItem> menuItems = new ArrayList<MenuItem>();

        // without a context the list stays empty
        if (null == contextProvider || null == contextProvider.asContext()) {
            return menuItems;
        }

        // Titles are looked up through this context, so they follow its current resources.
        context = contextProvider.asContext();

        // List position follows the order of these adds, starting with profile.
        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_profile))
                .withIconResId(R.drawable.ic_menu_profile)
                .withItemType(MenuItem.ItemType.profile)
                .build()
        );

        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_message_box))
                .withIconResId(R.drawable.ic_menu_message_box)
                .withItemType(MenuItem.ItemType.message_box)
                .build()
        );

        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_scan_history))
                .withIconResId(R.drawable.ic_menu_history)
                .withItemType(MenuItem.ItemType.scan_history)
                .build()
        );


        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_faqs))
                .withIconResId(R.drawable.ic_menu_faqs)
                .withItemType(MenuItem.ItemType.faqs)
                .build()
        );

        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_support))
                .withIconResId(R.drawable.ic_menu_support)
                .withItemType(MenuItem.ItemType.support)
                .build()
        );

        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_passcode))
                .withIconResId(R.drawable.ic_menu_passcode)
                .withItemType(MenuItem.ItemType.passcode)
                .build()
        );

        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_privacy))
                .withIconResId(R.drawable.ic_menu_privacy)
                .withItemType(MenuItem.ItemType.privacy)
                .build()
        );

        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_about_us))
                .withIconResId(R.drawable.ic_about_us)
                .withItemType(MenuItem.ItemType.about_us)
                .build()
        );

        // Logout is added last, so it is the final entry whenever a context exists.
        menuItems.add(MenuItem.builder()
                .withTitle(context.getString(R.string.common_menu_item_logout))
                .withIconResId(R.drawable.ic_exit)
                .withItemType(MenuItem.ItemType.logout)
                .build()
        );

        return menuItems;
    }


    public void getMenuItems(MenuItemService.GetMenuItemsCallback callback) {
        List<MenuItem> menuItems = getAllItems();

        // Called even with an empty list. onSuccessful is the only outcome, and there is no
        // failure path.
        callback.onSuccessful(menuItems);
    }
}
