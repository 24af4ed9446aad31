/*
 * Shows the support contacts with icons. onCreate inflates the binding and wires the two click
 * handlers; setupToolbar, which needs that binding, sets the back button and title and starts the
 * icon loads, whose results come back through setPhoneIcon and setEmailIcon.
 */
package ir.raldero.mobile.android.view.support;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.ui.base.BaseActivity;
import app.ui.binding.Support2Binding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.ImageLoader;

/**
 * Support screen. Tapping the phone entry opens the dialer with its number; tapping the email
 * entry opens an email chooser addressed to its text.
 */
public class SupportActivity2 extends BaseActivity {
    Support2Binding binding;

    private void loadContactIcons() {
        RequestManager requestManager = Glide.with(this);
        ImageLoader imageLoader = ImageLoader.with(this);
        requestManager
                .load(R.drawable.ic_support_content)
                .apply(RequestOptions.noTransformation())
                .into(binding.imgContent);
        // ImageLoader passes each loaded drawable to the setter method given here rather than
        // drawing it itself.
        imageLoader.loadImage(R.drawable.ic_support_phone_green, this::setPhoneIcon, binding.txtSupportPhone);
        imageLoader.loadImage(R.drawable.ic_support_email_green, this::setEmailIcon, binding.txtSupportEmail);
    }

    private void setPhoneIcon(Drawable drawable) {
        // Places the icon at the left of the text at its intrinsic size and clears the other three
        // sides.
        binding.txtSupportPhone.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void setEmailIcon(Drawable drawable) {
        binding.txtSupportEmail.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void onPhoneClicked(View view) {
        // The shown text becomes the number; ACTION_DIAL only fills in the dialer, and the user
        // still places the call.
        Uri number = Uri.fromParts("tel", ((TextView) view).getText().toString(), null);
        startActivity(new Intent(Intent.ACTION_DIAL, number));
    }

    private void onEmailClicked(View view) {
        sendEmail((TextView) view);
    }

    @Override
    protected void setupToolbar() {
        setBackButtonVisible(true);
        setTitle(R.string.common_support_activity_title);
        loadContactIcons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = Support2Binding.inflate(getLayoutInflater());
        binding.txtSupportPhone.setOnClickListener(this::onPhoneClicked);
        binding.txtSupportEmail.setOnClickListener(this::onEmailClicked);
        setContentView(binding.getRoot());
    }

    void sendEmail(TextView textView) {
        // SENDTO with a mailto URI limits the targets to email apps, and the chooser lets the user
        // pick one under a titled prompt.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", textView.getText().toString(), null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string
                .common_send_support_email_intent_title)));
    }
}
