/*
 * Runs the home dashboard: it shows the user's uid, name, approval badge, verify banner and
 * profile picture, and opens the messages, wallet, FAQ and profile screens. The binding is
 * inflated in onCreateView. The presenter is then created in onViewCreated, which refreshes it at
 * once, and each onResume asks it to load the picture and show the cached user. The presenter
 * answers through the ProfileView callbacks, which write to the binding. Verification chains
 * activity results: the verify card starts liveness capture with request code 123, a RESULT_OK
 * there starts national ID capture with code 121, and a RESULT_OK from that redisplays the cached
 * user.
 */
package ir.raldero.mobile.android.view.home.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.identity.presenter.HomeProfilePresenter;
import app.ui.base.BaseFragment;
import app.ui.binding.FragmentHomeBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.util.NumberFormatter;
import ir.raldero.mobile.android.util.SpinnerFactory;
import ir.raldero.mobile.android.view.faq.FaqActivity;
import ir.raldero.mobile.android.view.message.MessageActivity;
import ir.raldero.mobile.android.view.profile.ProfileActivity;
import ir.raldero.mobile.android.view.take_liveness.take_video.TakeLivenessVideoMlkit;
import ir.raldero.mobile.android.view.take_liveness.take_video_mlkit.LivenessActivityMlkit;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;
import ir.raldero.mobile.android.view.wallet.WalletActivity;

public class HomeFragment extends BaseFragment implements ProfileView {

    /**
     * Set in onCreateView; every ProfileView callback writes through it, so they must only run
     * after the view is inflated.
     */
    FragmentHomeBinding binding;
    private HomeProfilePresenter presenter;

    /**
     * Both entries must be granted before hasPermissions reports true.
     */
    private String[] requiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    }

    /**
     * Returns false at the first permission not granted, so every listed permission must be held.
     */
    private boolean hasPermissions() {
        for (String s : requiredPermissions())
            if (!isPermissionGranted(asContext(), s)) return false;
        return true;
    }

    /**
     * The three menu rows share one item layout with the same txtTitle and imgIcon ids, so each
     * row's text and icon are set here. It runs from onViewCreated, after the binding exists.
     */
    private void bindMenuItems() {
        // titles
        binding.layoutItemMessages.txtTitle.setText("صندوق پیام");
        binding.layoutItemWallet.txtTitle.setText("کیف مدارک");
        binding.layoutItemFaq.txtTitle.setText("سوالات متدوال");

        // icons
        binding.layoutItemMessages.imgIcon.setImageResource(R.drawable.ic_messages);
        binding.layoutItemWallet.imgIcon.setImageResource(R.drawable.ic_wallet);
        binding.layoutItemFaq.imgIcon.setImageResource(R.drawable.ic_faq);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the current grant state instead of reading grantResults or requestCode, so any
        // permission result with both permissions held launches liveness capture under code 123,
        // which then feeds the national ID step in onActivityResult.
        if (hasPermissions())
            startActivityForResult(new Intent(asContext(), LivenessActivityMlkit.class), 123);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe ordering: onViewCreated has already set the presenter by the time the first
        // onResume runs.
        presenter.loadProfilePicture();
        presenter.showCachedUser();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setPresenter also calls refresh, so the presenter starts loading as soon as it is
        // attached.
        setPresenter(new HomeProfilePresenter(this));
        bindMenuItems();
    }

    public void startLivenessVideo() {
        // Code 123 is also used by the permission-result launch, so both liveness screens lead to
        // the same follow-up in onActivityResult.
        startActivityForResult(new Intent(asContext(), TakeLivenessVideoMlkit.class), 123);
    }

    public void startNationalIdCapture() {
        // Code 121 marks the national ID step, whose success triggers a redisplay of the cached
        // user.
        startActivityForResult(new Intent(asContext(), TakeNationalIdCardActivity.class), 121);
    }

    public void onFaqClick(View v){
        startActivity(new Intent(v.getContext(), FaqActivity.class));
    }

    public void onMessagesClick(View v) {
        startActivity(new Intent(v.getContext(), MessageActivity.class));
    }

    public void onWalletClick(View v) {
        startActivity(new Intent(v.getContext(), WalletActivity.class));
    }

    public void onProfileClick(View v) {
        startActivity(new Intent(v.getContext(), ProfileActivity.class));
    }

    public void onLivenessClick(View v) {
        startLivenessVideo();
    }

    public void setPresenter(HomeProfilePresenter presenter) {
        this.presenter = presenter;
        // Every assignment triggers a refresh, not only the first one.
        presenter.refresh();
    }

    @Override
    public void showUser(User user) {
        // A null user leaves every view exactly as it was.
        if (user != null) {
            binding.txtUid.setText(NumberFormatter.format(user.getUid()));
            String firstName = (user.getProfile().getName() != null) ? user.getProfile().getName() : "";
            String lastName = (user.getProfile().getFamily() != null) ? user.getProfile().getFamily() : "";
            // Missing parts become empty strings. Example: name "Ali" and family null give "Ali ",
            // which trims to non-empty, so the name and, if approved, the check mark show. Both
            // null give " ", which trims to empty.
            String fullName = firstName + " " + lastName;
            // INVISIBLE rather than GONE keeps the name's layout space when it is blank.
            binding.txtUsername.setVisibility((TextUtils.isEmpty(fullName.trim())) ? View.INVISIBLE : View.VISIBLE);
            // The check mark needs both approval and a non-blank name. An approved user with no
            // name gets no badge.
            if (user.getProfile().isApproved() && !TextUtils.isEmpty(fullName.trim())) {
                binding.imgCheck.setVisibility(View.VISIBLE);
            }else binding.imgCheck.setVisibility(View.GONE);
            binding.txtUsername.setText(fullName);

            // show verify banner
            binding.layoutVerifyUser.setVisibility(user.getProfile().isApproved() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showDefaultProfilePicture() {
        // Loads only while the fragment is added.
        if (isAdded()) {
            Glide.with(this)
                    .load(R.drawable.ic_profile_picture)
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.imgProfilePicture);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful liveness capture moves straight on to national ID capture. Cancelled or
        // failed results end the chain.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            startNationalIdCapture();
        }
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            presenter.showCachedUser();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void showProfilePicture(byte[] data) {
        // Glide is bound to the image view here, unlike showDefaultProfilePicture, which binds to
        // the fragment.
        if (binding.imgProfilePicture != null) {
            Glide.with(binding.imgProfilePicture)
                    .load(data)
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.imgProfilePicture);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        // All click handlers are wired here, so the public on*Click methods are reached only
        // through these listeners.
        binding.verifyUserCard.setOnClickListener(this::onLivenessClick);
        binding.layoutItemMessages.getRoot().setOnClickListener(this::onMessagesClick);
        binding.layoutItemWallet.getRoot().setOnClickListener(this::onWalletClick);
        binding.layoutItemFaq.getRoot().setOnClickListener(this::onFaqClick);
        binding.layoutEditProfile.setOnClickListener(this::onProfileClick);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void showPlaceholderImage() {
        androidx.swiperefreshlayout.widget.CircularProgressDrawable drawable = SpinnerFactory.createSpinner(asContext());
        // Replaces whatever image is shown with the spinner drawable from SpinnerFactory.
        binding.imgProfilePicture.setImageDrawable(drawable);
    }
}
