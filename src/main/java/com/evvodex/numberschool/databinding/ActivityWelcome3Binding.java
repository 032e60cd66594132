/*
 * Wraps the activity_welcome3 layout, holding only its RelativeLayout root and no child views.
 * inflate builds the tree and passes the root to bind, which checks it for null and casts it.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.RelativeLayout;

import com.evvodex.numberschool.R;

public final class ActivityWelcome3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityWelcome3Binding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcome3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcome3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_welcome3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcome3Binding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check alone keeps a null root from producing a binding
    // whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException.
    return new ActivityWelcome3Binding((RelativeLayout) rootView);
  }
}
