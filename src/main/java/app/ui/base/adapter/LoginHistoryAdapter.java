/*
 * Lists businesses the user has logged into, each row showing a logo, name and first and last
 * login dates, with a title tap expanding extra details. Removal takes two steps: the row's button
 * opens a confirmation dialog, and confirming passes the item to OnHistoryRemoveListener; the
 * adapter drops the item only when removeItem is later called. Expanded state lives only in the
 * views, so bind resets every row to collapsed.
 */
package app.ui.base.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.BusinessAccessItemBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.LoginHistory;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.DimensionUtils;
import ir.raldero.mobile.android.util.NumberFormatter;

import java.util.List;

public class LoginHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list directly; removeItem changes it in place.
     */
    final List<LoginHistory> history;

    private OnHistoryRemoveListener removeListener;

    public LoginHistoryAdapter(List<LoginHistory> history) {
        this.history = history;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._base_viewholder_gdpr_history, parent, false);
        return new LoginHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LoginHistoryViewHolder) holder).bind(history.get(position));
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Removes an item from list
     *
     * @param history Item
     */
    public void removeItem(LoginHistory history) {
        // indexOf matches by equals, so only the first equal entry is removed; an item not present
        // is ignored without any notify call.
        int index = this.history.indexOf(history);
        if (index >= 0) {
            this.history.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setRemoveListener(OnHistoryRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    // =================================================================================================================

    class LoginHistoryViewHolder extends RecyclerView.ViewHolder {

        LoginHistory item;

        BusinessAccessItemBinding binding;

        LoginHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = BusinessAccessItemBinding.bind(itemView);
            binding.layoutTitle.setOnClickListener(this::onToggleDetails);
            binding.btnRemoveAccess.setOnClickListener(this::onRemoveClicked);
        }

        void bind(LoginHistory item) {
            this.item = item;

            Context context = itemView.getContext();
            // Every bind empties Glide's memory cache and the logo load skips the disk cache, so
            // each logo is fetched again whenever a row is bound.
            Glide.get(context).clearMemory();
            Glide.with(binding.imgBusinessLogo).load(item.getBusinessLogo()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(binding.imgBusinessLogo);

            binding.txtBusinessTitle.setText(item.getBusinessName());
            binding.txtFirstLoginDate.setText(NumberFormatter.formatDate(item.getFirstLogin()));
            binding.txtLastLoginDate.setText(NumberFormatter.formatDate(item.getLastLogin()));
            // A recycled holder may still show its previous item expanded.
            binding.extraContentLayout.setVisibility(View.GONE);
            // Matches the collapsed layout; onToggleDetails later sets the arrow through Glide.
            binding.imgDropDown.setImageResource(R.drawable.ic_arrow_down);
        }

        /**
         * Toggles visibility of details layout
         */
        void onToggleDetails(View v) {

            // Animate scene change
            try {
                // The transition starts on the root view so rows below also animate as this one
                // grows or shrinks, over 150 ms.
                androidx.transition.Transition autoTransition = new AutoTransition();
                autoTransition.setDuration(150L);
                TransitionManager.beginDelayedTransition((ViewGroup) itemView.getRootView(), autoTransition);
            } catch (Exception exception) {
                // A failed animation is only reported to Crashlytics; the visibility toggle below
                // still runs.
                FirebaseCrashlytics.getInstance().recordException(exception);
            }

            // Toggle visibility
            int iconRes;
            // The details' current visibility is the only record of whether the row is expanded.
            if (binding.extraContentLayout.getVisibility() == View.VISIBLE) {
                binding.extraContentLayout.setVisibility(View.GONE);
                iconRes = R.drawable.ic_arrow_down;
            } else {
                binding.extraContentLayout.setVisibility(View.VISIBLE);
                iconRes = R.drawable.ic_arrow_up;
            }

            // Load the arrow icon for current state
            Glide.with(v.getContext())
                    .load(iconRes)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The arrow changes when Glide delivers the drawable, which can be
                            // after the details have already changed.
                            binding.imgDropDown.setImageDrawable(resource);
                        }
                    });
        }

        /**
         * Triggered when item's remove button is clicked
         */
        void onRemoveClicked(View v) {
            // Item is not loaded yet
            if (item == null) {
                return;
            }

            // Content view for the confirmation dialog (built but not attached to it)
            Context context = v.getContext();
            TextView contentView = new TextView(context);
            contentView.setTypeface(ResourcesCompat.getFont(context, R.font.vazir));
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            contentView.setTextColor(context.getResources().getColor(R.color.text_gray_3));
            contentView.setText(item.getBusinessName());
            // 16 dp converted to pixels for this screen's density, applied to all four sides.
            int padding = DimensionUtils.dpToPx(context, 16);
            contentView.setPadding(padding, padding, padding, padding);

            // The dialog gets only the confirmation text and the callback; what happens on confirm
            // is in onRemoveConfirmed.
            DialogUtils.createOkDialog(v.getContext(),
                    v.getContext().getString(R.string.common_ask_to_remove_business_access),
                    this::onRemoveConfirmed)
                    .show();
        }

        /**
         * Will be called if user confirms removal of the item
         */
        private void onRemoveConfirmed(DialogInterface dialog, int which) {
            // The dialog closes first, then the listener gets the bound item; the row stays until
            // removeItem is called for it.
            dialog.dismiss();
            if (removeListener != null) {
                removeListener.onRemove(item);
            }
        }
    }

    public interface OnHistoryRemoveListener {
        void onRemove(LoginHistory item);
    }
}
