/*
 * Binds the message item layout, exposing its close and title icons and four text views for date,
 * message, sender and title. inflate loads R.layout.dialog_message_item and calls bind. bind
 * requires eight IDs in a fixed order, returns a new instance when all are found and otherwise
 * throws a NullPointerException naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class MessageItemBinding {
    /**
     * bind casts the root to ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * AppCompatImageView, so the element with this ID must be that class or a subclass.
     */
    @NonNull
    public final AppCompatImageView imgClose;

    @NonNull
    public final AppCompatImageView imgTitle;

    @NonNull
    public final TextView txtDate;

    @NonNull
    public final TextView txtMessage;

    @NonNull
    public final TextView txtSender;

    @NonNull
    public final TextView txtTitle;

    private MessageItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
            @NonNull AppCompatImageView imgClose, @NonNull AppCompatImageView imgTime,
            @NonNull AppCompatImageView imgTitle, @NonNull TextView txtDate,
            @NonNull TextView txtMessage, @NonNull TextView txtSender, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.imgClose = imgClose;
        this.imgTitle = imgTitle;
        this.txtDate = txtDate;
        this.txtMessage = txtMessage;
        this.txtSender = txtSender;
        this.txtTitle = txtTitle;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is passed as false, so the parent only supplies layout parameters; the view is
     * added afterwards when attachToParent is true, which requires parent to be non-null.
     */
    @NonNull
    public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_message_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageItemBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so the error path knows which ID failed.
        int id;
        // Any null lookup jumps past the return to the error path; all eight views, the divider
        // and time icon included, must exist.
        missingId: {
            id = R.id.divider;
            View divider = rootView.findViewById(id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.imgClose;
            AppCompatImageView imgClose = rootView.findViewById(id);
            if (imgClose == null) {
                break missingId;
            }

            // Required like the others; a layout without this ID makes bind throw before the title
            // icon or text views are checked.
            id = R.id.imgTime;
            AppCompatImageView imgTime = rootView.findViewById(id);
            if (imgTime == null) {
                break missingId;
            }

            id = R.id.imgTitle;
            AppCompatImageView imgTitle = rootView.findViewById(id);
            if (imgTitle == null) {
                break missingId;
            }

            id = R.id.txtDate;
            TextView txtDate = rootView.findViewById(id);
            if (txtDate == null) {
                break missingId;
            }

            id = R.id.txtMessage;
            TextView txtMessage = rootView.findViewById(id);
            if (txtMessage == null) {
                break missingId;
            }

            id = R.id.txtSender;
            TextView txtSender = rootView.findViewById(id);
            if (txtSender == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = rootView.findViewById(id);
            if (txtTitle == null) {
                break missingId;
            }

            return new MessageItemBinding((ConstraintLayout) rootView, divider, imgClose, imgTime,
                    imgTitle, txtDate, txtMessage, txtSender, txtTitle);
        }
        // For example, with divider and imgClose found but imgTime absent, id holds R.id.imgTime
        // and the message ends with that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
