/*
 * Inflates or binds the profile screen and exposes its update button, picture and camera images,
 * username text, tab strip and RTL view pager. inflate creates the tree and calls bind, which
 * walks ten child lookups in a fixed order and casts the root partway through. It builds the
 * binding only if every lookup succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import ir.raldero.mobile.android.R;

public final class ProfileBinding {
  /**
   * Same object as the root constructor parameter, because bind passes the one cast root view for
   * both.
   */
  private final ConstraintLayout rootView;

  public final AppCompatButton btnUpdateProfile;

  public final AppCompatImageView imgCameraIcon;

  public final AppCompatImageView imgProfilePicture;

  public final RecyclerTabLayout tabLayout;

  public final AppCompatTextView txtUsername;

  public final RtlViewPager viewPager;

  private ProfileBinding(ConstraintLayout rootView,
      AppCompatButton btnUpdateProfile, CardView cardActionBar,
      ImageButton imgActionbarBackButton, AppCompatImageView imgCameraIcon,
      AppCompatImageView imgProfilePicture, LinearLayout layoutActionBar,
      FrameLayout layoutProfilePicture, ConstraintLayout root,
      RecyclerTabLayout tabLayout, AppCompatTextView txtUsername,
      RtlViewPager viewPager) {
    this.rootView = rootView;
    this.btnUpdateProfile = btnUpdateProfile;
    this.imgCameraIcon = imgCameraIcon;
    this.imgProfilePicture = imgProfilePicture;
    this.tabLayout = tabLayout;
    this.txtUsername = txtUsername;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ProfileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProfileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only lends layout params; addView attaches it afterwards
    // when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnUpdateProfile;
      AppCompatButton btnUpdateProfile = rootView.findViewById(id);
      if (btnUpdateProfile == null) {
        break missingId;
      }

      id = R.id.cardActionBar;
      CardView cardActionBar = rootView.findViewById(id);
      if (cardActionBar == null) {
        break missingId;
      }

      id = R.id.imgActionbarBackButton;
      ImageButton imgActionbarBackButton = rootView.findViewById(id);
      if (imgActionbarBackButton == null) {
        break missingId;
      }

      id = R.id.imgCameraIcon;
      AppCompatImageView imgCameraIcon = rootView.findViewById(id);
      if (imgCameraIcon == null) {
        break missingId;
      }

      id = R.id.imgProfilePicture;
      AppCompatImageView imgProfilePicture = rootView.findViewById(id);
      if (imgProfilePicture == null) {
        break missingId;
      }

      // The id resource here is layout_action_bar, in snake case, unlike the field name it fills.
      id = R.id.layout_action_bar;
      LinearLayout layoutActionBar = rootView.findViewById(id);
      if (layoutActionBar == null) {
        break missingId;
      }

      id = R.id.layoutProfilePicture;
      FrameLayout layoutProfilePicture = rootView.findViewById(id);
      if (layoutProfilePicture == null) {
        break missingId;
      }

      // The root cast sits after seven lookups, so a wrong root type is reported only when those
      // seven children exist; otherwise the missing-view exception comes first.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tabLayout;
      RecyclerTabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      AppCompatTextView txtUsername = rootView.findViewById(id);
      if (txtUsername == null) {
        break missingId;
      }

      // Looked up by R.id.viewpager, in lower case, while the field is viewPager.
      id = R.id.viewpager;
      RtlViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      return new ProfileBinding(root, btnUpdateProfile, cardActionBar,
          imgActionbarBackButton, imgCameraIcon, imgProfilePicture, layoutActionBar,
          layoutProfilePicture, root, tabLayout, txtUsername, viewPager);
    }
    // id still holds the last lookup attempted, which is the one that returned null; a missing tab
    // layout yields the tabLayout resource name even though seven earlier views were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
