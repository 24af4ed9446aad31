/*
 * Wraps the about-us layout's view tree and exposes typed references to its three image links and
 * two text views, so callers skip repeated lookups. Both inflate methods build the tree from
 * R.layout.about_us_activity and pass it to bind. bind finds each required child by ID and builds
 * the immutable instance, or throws a NullPointerException naming the first ID it could not find.
 * A view inflated elsewhere can be passed straight to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class AboutUsBinding {
    /**
     * Root of the bound tree; bind casts the view it receives to ConstraintLayout, so the layout's
     * top element must be one or a ClassCastException follows.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgInstaLink;

    @NonNull
    public final ImageView imgLinkedinLink;

    @NonNull
    public final ImageView imgUidLink;

    @NonNull
    public final TextView txtAboutUs;

    @NonNull
    public final TextView txtVersion;

    private AboutUsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgInstaLink,
            @NonNull ImageView imgLinkedinLink, @NonNull ImageView imgUidLink,
            @NonNull LinearLayout layoutPartnerIcons, @NonNull TextView txtAboutUs,
            @NonNull TextView txtVersion) {
        this.rootView = rootView;
        this.imgInstaLink = imgInstaLink;
        this.imgLinkedinLink = imgLinkedinLink;
        this.imgUidLink = imgUidLink;
        this.txtAboutUs = txtAboutUs;
        this.txtVersion = txtVersion;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form that neither supplies a parent nor attaches the result.
     */
    @NonNull
    public static AboutUsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false, so a parent, if given, only supplies layout parameters;
     * the view is added by hand afterwards, and only when asked, so attachToParent true needs a
     * non-null parent.
     */
    @NonNull
    public static AboutUsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.about_us_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AboutUsBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after a break it still holds the ID whose lookup returned
        // null.
        int id;
        // A null lookup breaks out of this labeled block to the error path below; reaching the
        // return means all six IDs were found under rootView.
        missingId: {
            id = R.id.imgInstaLink;
            ImageView imgInstaLink = rootView.findViewById(id);
            if (imgInstaLink == null) {
                break missingId;
            }

            id = R.id.imgLinkedinLink;
            ImageView imgLinkedinLink = rootView.findViewById(id);
            if (imgLinkedinLink == null) {
                break missingId;
            }

            id = R.id.imgUidLink;
            ImageView imgUidLink = rootView.findViewById(id);
            if (imgUidLink == null) {
                break missingId;
            }

            id = R.id.layoutPartnerIcons;
            LinearLayout layoutPartnerIcons = rootView.findViewById(id);
            if (layoutPartnerIcons == null) {
                break missingId;
            }

            id = R.id.txtAboutUs;
            TextView txtAboutUs = rootView.findViewById(id);
            if (txtAboutUs == null) {
                break missingId;
            }

            id = R.id.txtVersion;
            TextView txtVersion = rootView.findViewById(id);
            if (txtVersion == null) {
                break missingId;
            }

            return new AboutUsBinding((ConstraintLayout) rootView, imgInstaLink, imgLinkedinLink,
                    imgUidLink, layoutPartnerIcons, txtAboutUs, txtVersion);
        }
        // Converts the numeric ID into its resource name for the message; for example, if every
        // view except txtVersion is present, five checks pass and the exception names the
        // txtVersion ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
