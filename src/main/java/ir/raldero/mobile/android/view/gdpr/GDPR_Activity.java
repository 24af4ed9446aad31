/*
 * Collects user details that a business needs before it grants access. onCreate reads the business
 * name, logo URL and a JSON list of field-key/title pairs from the intent, then hands the pairs to
 * a ProfileFragment that renders those fields. The continue button validates the fragment's input
 * and sends the built user to GdprPresenter. The presenter reports back through showLoading,
 * showToast, showValidationError and finishWithSuccess. Result codes from a child started with
 * request code 12 are passed on to this activity's caller.
 */
package ir.raldero.mobile.android.view.gdpr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.core.util.Pair;

import app.ui.base.BaseActivity;
import app.ui.binding.GdprBinding;
import app.identity.presenter.GdprPresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.view.profile.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to complete missing details before getting access to a business. The fields arrive
 * as field-key/title pairs in the "error_list" extra.
 */
public class GDPR_Activity extends BaseActivity implements GdprView {

    GdprPresenter presenter;

    List<Pair<String, String>> errors;

    /**
     * Created by showErrorDetails, and null until a non-null error list has been parsed.
     */
    ProfileFragment detailsFragment;

    Dialog loadingDialog;

    GdprBinding binding;

    private void onContinueClicked(View view) {

        submitDetails();
    }

    @Override
    public void finishWithSuccess() {

        // RESULT_OK tells the caller that the details were accepted.
        setResult(RESULT_OK);

        finish();
    }

    @Override
    protected void setupToolbar() {

        setBackButtonVisible(true);

        // Clears Glide's in-memory image cache, and then creates the presenter this screen uses.
        Glide.get(this).clearMemory();

        setPresenter(new GdprPresenter(this));

        ((ImageView) findViewById(R.id.imgActionbarBackButton)).setImageResource(R.drawable.ic_close);
    }

    @Override
    public void showLoading(boolean show) {

        if (loadingDialog == null) {

            loadingDialog = DialogUtils.createLoadingDialog(this);
        }

        if (show) {

            loadingDialog.show();

        } else {

            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {

        Toasts.showToast(this, message);
    }

    public void validateDetails() {

        detailsFragment.validate();
    }

    public void showErrorDetails(List<Pair<String, String>> errors) {

        // Splits each pair into two parallel arrays in list order, so fields[i] and titles[i]
        // describe the same input. The new fragment replaces whatever the frame already holds.
        List<String> fields = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        for (Pair<String, String> pair : errors) {

            fields.add(pair.first);
            titles.add(pair.second);
        }

        detailsFragment = ProfileFragment.newInstance(
                fields.toArray(new String[0]),
                titles.toArray(new String[0])
        );

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(binding.frameLayout.getId(), detailsFragment);
        fragmentTransaction.commit();
    }

    void submitDetails() {

        try {
            // If validateDetails or buildUser throws, updateGdpr is never called, and the
            // exception is only printed.
            validateDetails();

            presenter.updateGdpr(detailsFragment.buildUser());

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = GdprBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        binding.btnUpdateProfile.setOnClickListener(this::onContinueClicked);

        Gson gson = new Gson();

        try {

            // Gson decodes the extra into a list of Pair objects using the TypeToken's generic
            // type. A missing extra yields null, and a parse failure is recorded in Crashlytics;
            // in both cases errors stays null.
            errors = gson.fromJson(getIntent().getStringExtra("error_list"), new TypeToken<List<Pair<String, String>>>() {}.getType());

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The title message names the business taken from the business_name extra.
        String msg = "لطفا جزئیات زیر را برای دسترسی به " + getIntent().getStringExtra("business_name") + " تکمیل نمایید.";

        binding.txtTitleMessage.setText(msg);

        // DiskCacheStrategy.NONE keeps the logo out of Glide's disk cache, so no disk copy is
        // reused.
        Glide.with(this).load(getIntent().getStringExtra("business_logo_url")).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(binding.imgLogo);

        // Without a parsed list, no details fragment is added and detailsFragment stays null.
        if (errors != null) {

            showErrorDetails(errors);
        }

        presenter.detach();
    }

    @Override
    public void showValidationError(UserValidationException e) {

        // Passes the validation failure to the fragment that owns the inputs.
        detailsFragment.showValidationError(e);
    }

    public void setPresenter(GdprPresenter presenter) {

        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 12: the child's result code is passed on to the caller.
        if (requestCode == 12) {

            setResult(resultCode);

            finish();
        }
    }

    @Override
    public Context asContext() {

        return this;
    }
}
