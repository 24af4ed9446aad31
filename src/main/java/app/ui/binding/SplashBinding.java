/*
 * Inflates or wraps the splash screen layout: a ConstraintLayout root holding a frame, six
 * guidelines, a logo and two text views. bind looks up ten children by id in order and throws a
 * NullPointerException naming the first one missing. The constructor keeps the logo, both texts,
 * three of the guidelines and the root. The other found views only decide whether binding
 * succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import ir.raldero.mobile.android.R;

public final class SplashBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the guideline with id guideText1_b; the other guideline fields follow the same pattern,
   * with _t for Top.
   */
  @NonNull
  public final Guideline guideText1Bottom;

  @NonNull
  public final Guideline guideText1Top;

  @NonNull
  public final Guideline guideText2Top;

  @NonNull
  public final AppCompatImageView imgLogo;

  /**
   * This is the same object as rootView, because bind casts the root itself rather than looking up
   * a child. getRoot and rootLayout therefore return one view.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatTextView txt1;

  @NonNull
  public final AppCompatTextView txt2;

  /**
   * splashRootLayout, guideText2Bottom, hGuide285 and hGuide4 are accepted but not stored.
   */
  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout splashRootLayout,
      @NonNull Guideline guideText1Bottom, @NonNull Guideline guideText1Top,
      @NonNull Guideline guideText2Bottom, @NonNull Guideline guideText2Top,
      @NonNull Guideline hGuide285, @NonNull Guideline hGuide4, @NonNull AppCompatImageView imgLogo,
      @NonNull ConstraintLayout rootLayout, @NonNull AppCompatTextView txt1,
      @NonNull AppCompatTextView txt2) {
    this.rootView = rootView;
    this.guideText1Bottom = guideText1Bottom;
    this.guideText1Top = guideText1Top;
    this.guideText2Top = guideText2Top;
    this.imgLogo = imgLogo;
    this.rootLayout = rootLayout;
    this.txt1 = txt1;
    this.txt2 = txt2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates activity_splash without attaching it, then adds it to parent only if asked; parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      // The FrameLayout with id frameLayout becomes splashRootLayout.
      id = R.id.frameLayout;
      FrameLayout splashRootLayout = rootView.findViewById(id);
      if (splashRootLayout == null) {
        break missingId;
      }

      id = R.id.guideText1_b;
      Guideline guideText1Bottom = rootView.findViewById(id);
      if (guideText1Bottom == null) {
        break missingId;
      }

      id = R.id.guideText1_t;
      Guideline guideText1Top = rootView.findViewById(id);
      if (guideText1Top == null) {
        break missingId;
      }

      id = R.id.guideText2_b;
      Guideline guideText2Bottom = rootView.findViewById(id);
      if (guideText2Bottom == null) {
        break missingId;
      }

      id = R.id.guideText2_t;
      Guideline guideText2Top = rootView.findViewById(id);
      if (guideText2Top == null) {
        break missingId;
      }

      id = R.id.hGuide285;
      Guideline hGuide285 = rootView.findViewById(id);
      if (hGuide285 == null) {
        break missingId;
      }

      id = R.id.hGuide4;
      Guideline hGuide4 = rootView.findViewById(id);
      if (hGuide4 == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      AppCompatImageView imgLogo = rootView.findViewById(id);
      if (imgLogo == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here. That happens after the first eight
      // lookups have passed and before txt1 and txt2 are checked.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.txt1;
      AppCompatTextView txt1 = rootView.findViewById(id);
      if (txt1 == null) {
        break missingId;
      }

      id = R.id.txt2;
      AppCompatTextView txt2 = rootView.findViewById(id);
      if (txt2 == null) {
        break missingId;
      }

      // rootView is cast a second time here; both casts refer to the same object.
      return new SplashBinding((ConstraintLayout) rootView, splashRootLayout, guideText1Bottom,
          guideText1Top, guideText2Bottom, guideText2Top, hGuide285, hGuide4, imgLogo, rootLayout,
          txt1, txt2);
    }
    // For example, if only hGuide4 is absent, the first six lookups pass. id is R.id.hGuide4 when
    // the block exits, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
