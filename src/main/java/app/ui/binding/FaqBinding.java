/*
 * Binds the FAQ layout, giving callers its list and message text view through a LinearLayout root.
 * inflate loads R.layout.activity_faq and hands the tree to bind, which looks up three IDs in a
 * fixed order. bind throws a NullPointerException naming the first ID it cannot find, and
 * otherwise returns a new instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.raldero.mobile.android.R;

public final class FaqBinding {
    /**
     * bind casts the root to LinearLayout, so the layout must have one at its top.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerFaqs;

    @NonNull
    public final TextView txtMessage;

    private FaqBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout layoutContent,
            @NonNull RecyclerView recyclerFaqs, @NonNull TextView txtMessage) {
        this.rootView = rootView;
        this.recyclerFaqs = recyclerFaqs;
        this.txtMessage = txtMessage;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FaqBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is always false here; the view is added to parent only when attachToParent is
     * true, which then needs a non-null parent.
     */
    @NonNull
    public static FaqBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_faq, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FaqBinding bind(@NonNull View rootView) {
        int id;
        // Checks layoutContent, then recyclerFaqs, then txtMessage; the first null breaks out with
        // id still naming that view.
        missingId: {
            id = R.id.layoutContent;
            ConstraintLayout layoutContent = rootView.findViewById(id);
            if (layoutContent == null) {
                break missingId;
            }

            id = R.id.recyclerFaqs;
            RecyclerView recyclerFaqs = rootView.findViewById(id);
            if (recyclerFaqs == null) {
                break missingId;
            }

            id = R.id.txtMessage;
            TextView txtMessage = rootView.findViewById(id);
            if (txtMessage == null) {
                break missingId;
            }

            return new FaqBinding((LinearLayout) rootView, layoutContent, recyclerFaqs, txtMessage);
        }
        // Reached only after a break, so the message names the missing view rather than a generic
        // failure.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
