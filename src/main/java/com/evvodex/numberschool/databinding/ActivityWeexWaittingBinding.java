/*
 * Wraps the activity_weex_waitting layout, exposing its FrameLayout root both by getRoot and as
 * weexNoContent. inflate builds the tree and passes its root to bind, which looks up no children.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.FrameLayout;

import com.evvodex.numberschool.R;

public final class ActivityWeexWaittingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout weexNoContent;

  private ActivityWeexWaittingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout weexNoContent) {
    this.rootView = rootView;
    this.weexNoContent = weexNoContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeexWaittingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeexWaittingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches, so bind gets the layout root. A true attachToParent with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_weex_waitting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeexWaittingBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what stops a null root from producing a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout weexNoContent = (FrameLayout) rootView;

    return new ActivityWeexWaittingBinding((FrameLayout) rootView, weexNoContent);
  }
}
