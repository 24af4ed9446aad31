/*
 * Shows one wallet page as a card with a title, an image, and upload, remove and progress
 * controls, and forwards the user's taps to an UploadActionListener instead of acting on them.
 * setWalletItemPage must come first: it sets the title and, for an uploaded page, fetches a
 * download link and then loads the image through Glide; otherwise it shows a sample image with the
 * buttons hidden. The owner then reports upload progress through setUploadState, which drives the
 * progress circle and two state fields. state holds the last reported state, while viewState gates
 * the upload and delete taps. A success takes effect only after the circle's final animation, a
 * toast and a two-second delay.
 */
package app.wallet.pages.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.ui.binding.ImageActionBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.model.repository.user_docs.UserDocHelper;
import ir.raldero.mobile.android.model.service.UserDocService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.DimensionUtils;
import ir.raldero.mobile.android.util.NumberFormatter;
import ir.raldero.mobile.android.util.PageGlideUrls;
import ir.raldero.mobile.android.util.SpinnerFactory;
import ir.raldero.mobile.android.util.Toasts;

public class WalletPhotoUploadView extends LinearLayout {

    ImageActionBinding binding;
    private WalletItemPage walletItemPage;
    private UploadActionListener actionListener;
    private final UserService userService;
    private final UserDocService userDocService;

    /**
     * Blocks onUploadClicked and onDeleteClicked while it is uploading; set at once for the other
     * states, but only two seconds after a success finishes animating.
     */
    private UploadState viewState;
    /**
     * The last state passed to setUploadState; applyState compares against it, so a newer report
     * takes precedence over a delayed success.
     */
    private UploadState state;

    private boolean dropdownEnabled = false;

    public WalletPhotoUploadView(Context context) {
        this(context, null);
    }

    public WalletPhotoUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalletPhotoUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The services get a context supplier rather than a context, so they read the view's
        // context at the moment they use it.
        userService = UserService.getInstance(this::getContext);
        userDocService = new UserDocService(this::getContext);

        // Inflated with attach set to true, so binding to this view finds the inflated children.
        LayoutInflater.from(context).inflate(R.layout.viewholder_wallet_photo_upload_item_view, this, true);

        binding = ImageActionBinding.bind(this);
        binding.progressCircle.setOnClickListener(this::onDeleteClicked);
        binding.downloadPhotoImage.setOnClickListener(this::onUploadClicked);
        binding.removePhotoImage.setOnClickListener(this::onRemoveClicked);
        binding.layoutTitle.setOnClickListener(this::onDropdownClicked);
    }

    private void applyState(UploadState state) {
        // Checks the latest reported state, not the argument. If another setUploadState call
        // replaced the success during the delay, the progress area stays visible, yet viewState
        // still takes the delayed value. Example: success reported at t, uploading at t+1s;
        // applyState at t+2s keeps the progress shown and sets viewState to successUpload.
        if (this.state.equals(UploadState.successUpload))
            setProgressVisible(false);
        viewState = state;
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        // The dialog is dismissed first; nothing is sent to the listener when it or the page is
        // missing.
        dialog.dismiss();

        if (actionListener != null && walletItemPage != null) {
            actionListener.onRemoveConfirmed(WalletPhotoUploadView.this, walletItemPage);
        }
    }

    private void showSuccess(String message, UploadState state) {
        Toasts.showToast(getContext(), message);
        setRemoveButtonVisible(true);
        setUploadButtonVisible(true);

        // viewState keeps its earlier value until this runs, so taps stay gated through the two
        // seconds.
        postDelayed(() -> applyState(state), 2000);
    }

    /**
     * Looks up the link by user id, document type and page number. On success, the URL is stored
     * on that page, and loadImage reads it only if the view still shows that page.
     */
    private void getDownloadLink() {
        // Kept in a local, so the reply is written to the page that was asked about even if
        // setWalletItemPage switches pages before it arrives.
        WalletItemPage page = walletItemPage;
        userDocService.getLink(userService.getUserId(), page.getDocumentType().getType(), page.getPage(), new SimpleServiceCallback<String>(null) {
            @Override
            public void onSuccessful(String result) {
                page.setImageUrl(result);
                if (page == walletItemPage)
                    loadImage();
            }
        });
    }

    private void hideProgressCircle() {
        binding.progressCircle.hide();
    }

    private void setTitleFa(WalletItemPage page) {
        if (page == null)
            return;

        // Names starting with the checked prefix get a fixed title for pages 1 and 2, and keep the
        // plain name for any other page number.
        String title = page.getDocumentType().getNameFa();
        if (title.startsWith("کارت")) {
            int pageNo = page.getPage();
            switch (pageNo) {
                case 1:
                    title = "تصویر روی کارت";
                    break;
                case 2:
                    title = "تصویر پشت کارت";
                    break;
            }
        } else {
            String pageNum;
            // Other names get one of two prefixes plus an ordinal word for pages 1 to 5, or the
            // digits for any other page. For example, page 7 gives the prefix plus "7", and the
            // joined text then passes through NumberFormatter.format.
            switch (title) {
                case "عکس پرسنلی":
                    title = "تصویر ";
                    break;
                default:
                    title = "صفحه ";
                    break;
            }

            switch (page.getPage()) {
                case 1:
                    pageNum = "اول";
                    break;
                case 2:
                    pageNum = "دوم";
                    break;
                case 3:
                    pageNum = "سوم";
                    break;
                case 4:
                    pageNum = "چهارم";
                    break;
                case 5:
                    pageNum = "پنجم";
                    break;
                default:
                    pageNum = String.valueOf(page.getPage());
            }

            title = NumberFormatter.format(title + pageNum);
        }

        binding.txtTitle.setText(title);
    }

    public ImageView getImgContent() {
        return binding.contentImage;
    }

    public UploadActionListener getOnUploadDocInteraction() {
        return this.actionListener;
    }

    public UploadState getViewState() {
        return viewState;
    }

    public WalletItemPage getWalletItemPage() {
        return this.walletItemPage;
    }

    public void loadImage() {
        // noTransformation keeps the image as stored, DATA caches the fetched bytes on disk, and
        // the spinner shows until the load completes.
        RequestOptions options = RequestOptions.noTransformation();
        CircularProgressDrawable spinner = SpinnerFactory.createSpinner(getContext());
        options = options
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .priority(Priority.HIGH)
                .placeholder(spinner);

        // The signature built from the page's sign key becomes part of Glide's cache key, so a
        // changed key forces a fresh fetch instead of a cached image; walletItemPage must be
        // non-null here.
        Key signature = UserDocHelper.getInstance(this::getContext).getGlideSignature(walletItemPage.getImageSignKey());
        options = options.signature(signature);

        Glide.with(getContext())
                .load(PageGlideUrls.toGlideUrl(walletItemPage))
                .apply(options)
                .into(getImgContent());

    }

    void onUploadClicked(View v) {
        // Ignored without a listener or a page, and while viewState is uploading, which also
        // covers the final animation and the delay after a success.
        if (actionListener == null || walletItemPage == null || viewState == UploadState.uploading)
            return;

        actionListener.onUploadRequested(WalletPhotoUploadView.this, walletItemPage);
    }

    void onDropdownClicked(View v) {
        if (!dropdownEnabled)
            return;

        // Toggles the extra content and swaps the arrow icon to match; does nothing unless
        // setDropdownEnabled(true) was called.
        if (binding.extraContentLayout.getVisibility() == VISIBLE) {
            binding.extraContentLayout.setVisibility(GONE);
            binding.dropDownImage.setImageResource(R.drawable.ic_keyboard_arrow_down_blue_1);
        } else {
            binding.extraContentLayout.setVisibility(VISIBLE);
            binding.dropDownImage.setImageResource(R.drawable.ic_keyboard_arrow_up_blue_24dp);
        }
    }

    void onRemoveClicked(View v) {

        Context context = v.getContext();
        TextView textView = new TextView(context);
        textView.setTypeface(ResourcesCompat.getFont(context, R.font.vazir));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        textView.setTextColor(context.getResources().getColor(R.color.text_gray_3));

        // A page must be set before a remove tap, because its document type is read here.
        String title = walletItemPage.getDocumentType().getNameFa();
        textView.setText(title);

        int padding = DimensionUtils.dpToPx(context, 16);
        textView.setPadding(padding, padding, padding, padding);

        String message = v.getContext().getString(R.string.common_ask_to_remove_user_doc);
        // The dialog's OK action goes to onRemoveConfirmed, which asks the listener to remove the
        // page.
        Dialog dialog = DialogUtils.createOkDialog(v.getContext(), message, WalletPhotoUploadView.this::onRemoveConfirmed);
        dialog.show();
    }

    void onDeleteClicked(View v) {
        // Reached by tapping the progress circle, with the same gating as an upload tap.
        if (actionListener == null || walletItemPage == null || viewState == UploadState.uploading)
            return;

        actionListener.onDeleteRequested(WalletPhotoUploadView.this, walletItemPage);
    }

    public void setImgContent(ImageView imgContent) {

    }

    public void setUploadState(UploadState state, String message) {
        this.state = state;
        switch (state) {
            case readyToUpload:
                viewState = state;
                setProgressVisible(true);

                // The circle is hidden only while it is currently shown.
                if (binding.progressCircle.isShown()) {
                    hideProgressCircle();
                }
                break;
            case uploading:
                viewState = state;
                setProgressVisible(true);

                binding.progressCircle.show();
                break;
            case failedUpload:
                viewState = state;
                // Posted, so hideProgressCircle runs after the work already queued on the circle.
                binding.progressCircle.post(() -> hideProgressCircle());

                binding.txtMessage.setText(message);
                break;
            case successUpload:
                // viewState is not changed here. When the final animation ends, the listener calls
                // showSuccess, which shows the remove and upload buttons and, two seconds later,
                // calls applyState with successUpload.
                binding.progressCircle.attachListener(() -> showSuccess(message, state));
                binding.progressCircle.beginFinalAnimation();
                break;
        }
    }

    public void setUploadButtonVisible(boolean visible) {
        if (visible) {
            binding.downloadPhotoImage.setVisibility(VISIBLE);
            binding.downloadPhotoImage.setEnabled(true);
        } else {
            // INVISIBLE keeps the button's space in the layout, and disabling it also stops it
            // from taking clicks; the remove and progress setters follow the same pattern.
            binding.downloadPhotoImage.setVisibility(INVISIBLE);
            binding.downloadPhotoImage.setEnabled(false);
        }
    }

    public void setRemoveButtonVisible(boolean visible) {
        if (visible) {
            binding.removePhotoImage.setVisibility(VISIBLE);
            binding.removePhotoImage.setEnabled(true);
        } else {
            binding.removePhotoImage.setVisibility(INVISIBLE);
            binding.removePhotoImage.setEnabled(false);
        }
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            binding.progressCircle.setVisibility(VISIBLE);
            binding.progressCircle.setEnabled(true);
        } else {
            binding.progressCircle.setVisibility(INVISIBLE);
            binding.progressCircle.setEnabled(false);
        }
    }

    public void setDropdownEnabled(boolean enabled) {
        dropdownEnabled = enabled;
        if (enabled) {
            binding.dropDownImage.setVisibility(VISIBLE);
        } else binding.dropDownImage.setVisibility(INVISIBLE);
    }

    public void setOnUploadDocInteraction(UploadActionListener onUploadDocInteraction) {
        this.actionListener = onUploadDocInteraction;
    }

    public void setWalletItemPage(WalletItemPage userDocPage) {
        // Clears Glide's in-memory cache on every page change, so no image decoded for an earlier
        // page is reused from memory; Glide requires this call on the main thread.
        Glide.get(getContext()).clearMemory();

        walletItemPage = userDocPage;
        setTitleFa(walletItemPage);

        binding.progressCircle.requestLayout();

        // userDocPage must be non-null here. An uploaded page fetches its link asynchronously and
        // loads the image when the reply arrives; any other page gets the sample image.
        if (userDocPage.getUploaded()) {
            getDownloadLink();
            setRemoveButtonVisible(true);
            setUploadButtonVisible(true);
            setProgressVisible(false);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.sample_wallet_photo)
                    .into(getImgContent());

            // failedUpload with an empty message sets viewState, hides the circle after its queued
            // work and clears the message text, so a reused view drops any earlier upload status.
            setUploadState(UploadState.failedUpload, "");
            setRemoveButtonVisible(false);
            setUploadButtonVisible(false);
            setProgressVisible(true);
        }
    }

    public interface UploadActionListener {
        void onUploadRequested(WalletPhotoUploadView view, WalletItemPage page);

        void onRemoveConfirmed(WalletPhotoUploadView view, WalletItemPage page);

        void onDeleteRequested(WalletPhotoUploadView view, WalletItemPage page);
    }

    /**
     * Values the owner reports through setUploadState; of these, only uploading blocks the upload
     * and delete taps.
     */
    public enum UploadState {
        uploading,
        successUpload,
        failedUpload,
        readyToUpload
    }

}
