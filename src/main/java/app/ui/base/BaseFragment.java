/*
 * Base fragment that calls App.hideKeyboard on pause, runs the setupViews hook after its view
 * exists, and shows the toast from Toasts.createInternetCheckToast.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.Toasts;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void setupViews() {
    }

    @Override
    public void onPause() {
        App.hideKeyboard(getActivity());

        super.onPause();
    }

    public Context asContext() {
        // getContext returns null once the fragment is detached, unlike requireContext in
        // showAlert, which throws then.
        return getContext();
    }

    public void showAlert() {
        Toasts.createInternetCheckToast(requireContext()).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
