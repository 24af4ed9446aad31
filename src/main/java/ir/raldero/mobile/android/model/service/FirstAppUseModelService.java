/*
 * Reads and updates the first-use state kept by FirstAppUseModelRepository in shared preferences.
 * Each update loads the whole model, changes one flag and saves the whole model back.
 */
package ir.raldero.mobile.android.model.service;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.model.entity.FirstAppUseModel;
import ir.raldero.mobile.android.model.repository.first_use.FirstAppUseModelRepository;

public class FirstAppUseModelService {
    private final FirstAppUseModelRepository repository;

    public FirstAppUseModelService(HasContext applicationContext) {
        repository = new FirstAppUseModelRepository(applicationContext);
    }

    /**
     * The update methods call setters on this result directly, so they need loadFromSharedPref to
     * return a non-null model.
     */
    public FirstAppUseModel getFirstAppUseModel() {
        return repository.loadFromSharedPref();
    }

    public void saveState(FirstAppUseModel firstAppUseModel) {
        repository.saveOnSharedPref(firstAppUseModel);
    }

    /**
     * Read-modify-write: flags other than the first-open one keep their stored values.
     */
    public void updateFirstStepState(boolean presented) {
        FirstAppUseModel model = getFirstAppUseModel();
        model.setFirstTimeAppOpened(presented);
        saveState(model);
    }

    /**
     * Same pattern as updateFirstStepState, changing only the swipe-tutorial flag.
     */
    public void updateMessageSwipeTutorialShownState(boolean presented) {
        FirstAppUseModel model = getFirstAppUseModel();
        model.setShownMessageSwipeTutorial(presented);
        saveState(model);
    }

}
