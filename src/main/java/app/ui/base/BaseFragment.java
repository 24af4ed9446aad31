package app.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ir.raldero.mobile.android.common.App;

/**
 * Base fragment that calls setupViews once its view exists. Subclasses override setupViews to bind
 * views.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void r2() {
        super.r2();
    }

    protected void setupViews() {
    }

    @Override
    public void A2() {
        App.hideKeyboard(h());

        super.A2();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the view hierarchy is in place.
        setupViews();
    }
}
