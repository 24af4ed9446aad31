/*
 * Wraps the view tree of the fragment_home layout in an object whose fields point straight at the
 * views callers use. A caller either inflates the layout through inflate, which hands the new root
 * to bind, or passes an already inflated root to bind directly. bind looks up every required id
 * under that root and throws a NullPointerException naming the first id it cannot find. Otherwise
 * it builds the instance through the private constructor, so every field of a returned object is
 * non-null and fixed for the object's lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import ir.raldero.mobile.android.R;

public final class FragmentHomeBinding {
  /**
   * Root of the bound layout, kept private and reached only through getRoot. bind casts the root
   * to ConstraintLayout only after every lookup has passed, so a root of another class throws
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgCheck;

  @NonNull
  public final AppCompatImageView imgProfilePicture;

  @NonNull
  public final LinearLayout layoutEditProfile;

  /**
   * These three fields hold nested bindings rather than views. bind wraps each included sub-layout
   * root with ToolbarBadgeBinding.bind, so the inner views of the faq, messages and wallet items
   * are reached through these objects.
   */
  @NonNull
  public final ToolbarBadgeBinding layoutItemFaq;

  @NonNull
  public final ToolbarBadgeBinding layoutItemMessages;

  @NonNull
  public final ToolbarBadgeBinding layoutItemWallet;

  @NonNull
  public final LinearLayout layoutVerifyUser;

  @NonNull
  public final AppCompatTextView txtUid;

  @NonNull
  public final AppCompatTextView txtUsername;

  @NonNull
  public final CardView verifyUserCard;

  /**
   * Private so that instances come only from bind, which has already checked every argument. The
   * parameter order must match the argument list at the end of bind: ten Guidelines and several
   * AppCompatImageView and AppCompatTextView values sit side by side, so swapping two of them
   * would still compile.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline hGuide03,
      @NonNull Guideline hGuide12, @NonNull Guideline hGuide13, @NonNull Guideline hGuide20,
      @NonNull Guideline hGuide23, @NonNull Guideline hGuide26, @NonNull Guideline hGuide285,
      @NonNull Guideline hGuide30, @NonNull Guideline hGuide31, @NonNull Guideline hGuide32,
      @NonNull AppCompatImageView imgCheck, @NonNull AppCompatImageView imgProfilePicture,
      @NonNull AppCompatImageView imgProfilePictureWhite, @NonNull LinearLayout layoutEditProfile,
      @NonNull ToolbarBadgeBinding layoutItemFaq, @NonNull ToolbarBadgeBinding layoutItemMessages,
      @NonNull ToolbarBadgeBinding layoutItemWallet, @NonNull LinearLayout layoutVerifyUser,
      @NonNull AppCompatTextView txtUid, @NonNull AppCompatTextView txtUsername,
      @NonNull Guideline vGuide10, @NonNull Guideline vGuide50, @NonNull Guideline vGuide90,
      @NonNull CardView verifyUserCard) {
    this.rootView = rootView;
    this.imgCheck = imgCheck;
    this.imgProfilePicture = imgProfilePicture;
    this.layoutEditProfile = layoutEditProfile;
    this.layoutItemFaq = layoutItemFaq;
    this.layoutItemMessages = layoutItemMessages;
    this.layoutItemWallet = layoutItemWallet;
    this.layoutVerifyUser = layoutVerifyUser;
    this.txtUid = txtUid;
    this.txtUsername = txtUsername;
    this.verifyUserCard = verifyUserCard;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent without attaching the view. Attaching is done by hand below, and it dereferences
    // parent, so callers passing attachToParent true must supply a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the exception below.
    int id;
    // id always holds the id of the lookup just tried, so the code after this block can report
    // exactly that id. Lookups run in a fixed order, and the first missing id in that order is the
    // one named, even when several are absent.
    missingId: {
      id = R.id.hGuide03;
      // Guidelines are checked first and are required like every other view, so a layout that
      // drops any one of them fails binding.
      Guideline hGuide03 = rootView.findViewById(id);
      if (hGuide03 == null) {
        break missingId;
      }

      id = R.id.hGuide12;
      Guideline hGuide12 = rootView.findViewById(id);
      if (hGuide12 == null) {
        break missingId;
      }

      id = R.id.hGuide13;
      Guideline hGuide13 = rootView.findViewById(id);
      if (hGuide13 == null) {
        break missingId;
      }

      id = R.id.hGuide20;
      Guideline hGuide20 = rootView.findViewById(id);
      if (hGuide20 == null) {
        break missingId;
      }

      id = R.id.hGuide23;
      Guideline hGuide23 = rootView.findViewById(id);
      if (hGuide23 == null) {
        break missingId;
      }

      id = R.id.hGuide26;
      Guideline hGuide26 = rootView.findViewById(id);
      if (hGuide26 == null) {
        break missingId;
      }

      id = R.id.hGuide285;
      Guideline hGuide285 = rootView.findViewById(id);
      if (hGuide285 == null) {
        break missingId;
      }

      id = R.id.hGuide30;
      Guideline hGuide30 = rootView.findViewById(id);
      if (hGuide30 == null) {
        break missingId;
      }

      id = R.id.hGuide31;
      Guideline hGuide31 = rootView.findViewById(id);
      if (hGuide31 == null) {
        break missingId;
      }

      id = R.id.hGuide32;
      Guideline hGuide32 = rootView.findViewById(id);
      if (hGuide32 == null) {
        break missingId;
      }

      id = R.id.imgCheck;
      AppCompatImageView imgCheck = rootView.findViewById(id);
      if (imgCheck == null) {
        break missingId;
      }

      id = R.id.imgProfilePicture;
      AppCompatImageView imgProfilePicture = rootView.findViewById(id);
      if (imgProfilePicture == null) {
        break missingId;
      }

      id = R.id.imgProfilePictureWhite;
      AppCompatImageView imgProfilePictureWhite = rootView.findViewById(id);
      if (imgProfilePictureWhite == null) {
        break missingId;
      }

      id = R.id.layoutEditProfile;
      LinearLayout layoutEditProfile = rootView.findViewById(id);
      if (layoutEditProfile == null) {
        break missingId;
      }

      id = R.id.layoutItemFaq;
      // Looked up as a plain View because only its subtree matters here; typed access comes from
      // the nested binding built next.
      View layoutItemFaq = rootView.findViewById(id);
      if (layoutItemFaq == null) {
        break missingId;
      }
      // Reached only after the null check has passed, so ToolbarBadgeBinding.bind is never handed
      // null.
      ToolbarBadgeBinding binding_layoutItemFaq = ToolbarBadgeBinding.bind(layoutItemFaq);

      id = R.id.layoutItemMessages;
      View layoutItemMessages = rootView.findViewById(id);
      if (layoutItemMessages == null) {
        break missingId;
      }
      ToolbarBadgeBinding binding_layoutItemMessages = ToolbarBadgeBinding.bind(layoutItemMessages);

      id = R.id.layoutItemWallet;
      View layoutItemWallet = rootView.findViewById(id);
      if (layoutItemWallet == null) {
        break missingId;
      }
      ToolbarBadgeBinding binding_layoutItemWallet = ToolbarBadgeBinding.bind(layoutItemWallet);

      id = R.id.layoutVerifyUser;
      LinearLayout layoutVerifyUser = rootView.findViewById(id);
      if (layoutVerifyUser == null) {
        break missingId;
      }

      id = R.id.txtUid;
      AppCompatTextView txtUid = rootView.findViewById(id);
      if (txtUid == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      AppCompatTextView txtUsername = rootView.findViewById(id);
      if (txtUsername == null) {
        break missingId;
      }

      id = R.id.vGuide10;
      Guideline vGuide10 = rootView.findViewById(id);
      if (vGuide10 == null) {
        break missingId;
      }

      id = R.id.vGuide50;
      Guideline vGuide50 = rootView.findViewById(id);
      if (vGuide50 == null) {
        break missingId;
      }

      id = R.id.vGuide90;
      Guideline vGuide90 = rootView.findViewById(id);
      if (vGuide90 == null) {
        break missingId;
      }

      id = R.id.verifyUserCard;
      CardView verifyUserCard = rootView.findViewById(id);
      if (verifyUserCard == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order one for one, including the three
      // nested bindings in place of their raw views.
      return new FragmentHomeBinding((ConstraintLayout) rootView, hGuide03, hGuide12, hGuide13,
          hGuide20, hGuide23, hGuide26, hGuide285, hGuide30, hGuide31, hGuide32, imgCheck,
          imgProfilePicture, imgProfilePictureWhite, layoutEditProfile, binding_layoutItemFaq,
          binding_layoutItemMessages, binding_layoutItemWallet, layoutVerifyUser, txtUid,
          txtUsername, vGuide10, vGuide50, vGuide90, verifyUserCard);
    }
    // Example: if every view before imgProfilePicture exists but imgProfilePicture does not, id
    // still holds R.id.imgProfilePicture. getResourceName returns a package:type/entry name, so
    // the message ends in id/imgProfilePicture.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
