/*
 * Lists messages and lets the user pick several for bulk actions, requesting more messages as the
 * list nears its end. The adapter is in view or select mode: in view mode a tap opens a detail
 * dialog, while a long press checks that message and switches to select mode, where taps toggle
 * the row's checkbox. The checked flag lives on each Message; whenever a check is cleared or
 * messages are removed, exitSelectionIfEmpty returns to view mode if nothing stays checked. Mode
 * changes rebind every row and inform OnModeChangedListener.
 */
package app.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.ui.binding.MessageItemBinding;
import app.ui.binding.NotificationItemBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.Message;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<BindableViewHolder<Message>> {

    public enum SelectionMode {
        view, select
    }

    /**
     * The caller's list, changed in place by addMessages and removeMessages.
     */
    private List<Message> messages;

    private SelectionMode mode = SelectionMode.view;

    private OnModeChangedListener modeListener;
    private OnEndReachedListener endReachedListener;

    public MessageAdapter(List<Message> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public BindableViewHolder<Message> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BindableViewHolder<Message> holder, int position) {
        ((MessageViewHolder) holder).bind(messages.get(position));

        // Every one of the last ten positions triggers the listener when bound, so it can be
        // called many times in a row.
        if (getItemCount() - position <= 10) {
            if (endReachedListener != null) {
                endReachedListener.onEndReached();
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Adds a collection of messages to current list
     *
     * @param messages Message to be added
     */
    public void addMessages(List<Message> messages) {
        // Read before addAll: 40 existing plus 20 new notifies positions 40 to 59.
        int oldCount = getItemCount();
        this.messages.addAll(messages);
        notifyItemRangeInserted(oldCount, messages.size());
    }

    public SelectionMode getMode() {
        return mode;
    }

    public void setEndReachedListener(OnEndReachedListener listener) {
        this.endReachedListener = listener;
    }

    public void setModeListener(OnModeChangedListener listener) {
        this.modeListener = listener;
    }

    /**
     * Returns all items that have been checked out by user
     *
     * @return All selected messages
     */
    public List<Message> getCheckedMessages() {
        // A new list in display order; an empty result means nothing is checked.
        List<Message> checkedOut = new ArrayList<>();
        for (Message message : messages) {
            if (message.isChecked()) {
                checkedOut.add(message);
            }
        }
        return checkedOut;
    }

    /**
     * Removes the provided messages from the list
     *
     * @param messages Messages to be removed
     */
    public void removeMessages(List<Message> messages) {
        // The index is read right before each removal, because earlier removals shift positions.
        // Messages not in the list are skipped. Select mode is not left empty after the removal.
        for (Message message : messages) {
            int itemIndex = this.messages.indexOf(message);
            if (itemIndex >= 0) {
                this.messages.remove(message);
                notifyItemRemoved(itemIndex);
            }
        }
        exitSelectionIfEmpty();
    }

    public void setMode(SelectionMode mode) {
        // Same mode returns early, so the listener is not told twice and checks stay as they are.
        if (this.mode == mode) return;

        // Clear selection when switching to view mode
        if (mode == SelectionMode.view) {
            // Leaving select mode unchecks every message so the next select mode starts empty.
            for (Message message : this.messages) {
                message.setChecked(false);
            }
        }
        this.mode = mode;
        // All rows are rebound so checkboxes appear or disappear together.
        notifyItemRangeChanged(0, getItemCount());

        if (modeListener != null) {
            modeListener.onModeChanged(this.mode);
        }
    }

    // =================================================================================================================

    class MessageViewHolder extends BindableViewHolder<Message> {

        Message message;

        NotificationItemBinding binding;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = NotificationItemBinding.bind(itemView);
            binding.itemLayout.setOnClickListener(this::onItemClick);
            binding.itemLayout.setOnLongClickListener(this::onItemLongClick);
        }

        @Override
        void bind(Message message) {
            this.message = message;

            // Set before setChecked below, which may fire this callback; since this.message is
            // already assigned, the callback updates the new message, not the one the recycled
            // holder showed before.
            binding.checkBox.setOnCheckedChangeListener(this::onCheckedChanged);

            if (mode == SelectionMode.view) {
                binding.checkBox.setVisibility(View.GONE);
            } else {
                binding.checkBox.setVisibility(View.VISIBLE);
            }

            binding.checkBox.setChecked(message.isChecked());

            binding.txtSender.setText(message.getFrom());
            binding.txtTitle.setText(message.getTitle());
            binding.txtMessage.setText(message.getBody());
            binding.txtDate.setText(NumberFormatter.formatDate(message.getCreatedAt()));

            Glide.with(binding.imgTitle)
                    .load(R.drawable.ic_profile_picture)
                    .apply(new RequestOptions().centerCrop())
                    .into(binding.imgTitle);
        }

        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (message != null) {
                message.setChecked(isChecked);
                // Unchecking the last checked message ends select mode; a check just made leaves
                // the mode as it is.
                exitSelectionIfEmpty();
            }
        }

        boolean onItemLongClick(View v) {
            // Already in 'select' mode
            if (mode == SelectionMode.select) return false;
            // The pressed message is checked before setMode, so the rebind from setMode shows its
            // box ticked and the new selection is never empty; in select mode the press is left
            // unconsumed.
            if (message != null) {
                message.setChecked(true);
            }
            setMode(SelectionMode.select);
            return true;
        }

        private void showDetailDialog(Context context, Message message) {
            // A separate binding from the row's, inflated fresh for each dialog; the close icon
            // dismisses that dialog.
            MessageItemBinding binding = MessageItemBinding.inflate(LayoutInflater.from(context));
            AlertDialog dialog = DialogUtils.createViewDialog(binding.getRoot());

            binding.imgClose.setOnClickListener(v -> dialog.dismiss());
            // Bind data
            binding.txtTitle.setText(message.getTitle());
            binding.txtMessage.setText(message.getBody());
            binding.txtSender.setText(message.getFrom());
            binding.txtDate.setText(NumberFormatter.formatDate(message.getCreatedAt()));
            Glide.with(context).load(R.drawable.ic_profile_picture).apply(RequestOptions.circleCropTransform()).into(binding.imgTitle);
            dialog.show();
        }

        void onItemClick(View v) {
            if (mode == SelectionMode.view) {
                showDetailDialog(v.getContext(), message);
            } else {
                // Toggling the checkbox fires onCheckedChanged, which updates the message and may
                // leave select mode.
                binding.checkBox.setChecked(!binding.checkBox.isChecked());
            }
        }
    }

    /**
     * Checks if messages are unchecked. If so, will change mode to 'view' mode.
     * This is to prevent from having an empty selection.
     */
    private void exitSelectionIfEmpty() {
        // Stops at the first checked message. An empty list also counts as no checks, so removing
        // every message returns to view mode; setMode ignores the call when already in view mode.
        boolean noCheckedItems = true;
        for (Message message : messages) {
            if (message.isChecked()) {
                noCheckedItems = false;
                break;
            }
        }
        if (noCheckedItems) {
            setMode(SelectionMode.view);
        }
    }


    /**
     * Listener to be notified when end of recycler view is reached
     */
    public interface OnEndReachedListener {
        void onEndReached();
    }

    public interface OnModeChangedListener {
        void onModeChanged(SelectionMode mode);
    }


}
