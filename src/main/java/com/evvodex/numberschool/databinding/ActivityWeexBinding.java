/*
 * Wraps the activity_weex layout, whose FrameLayout root is also exposed as weexContent. inflate
 * builds the tree and passes its root to bind, which does no child lookups.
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

public final class ActivityWeexBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout weexContent;

  private ActivityWeexBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout weexContent) {
    this.rootView = rootView;
    this.weexContent = weexContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_weex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeexBinding bind(@NonNull View rootView) {
    // Casting null succeeds, so without this guard a null root would pass through and produce a
    // binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // weexContent and rootView are the same object; a root that is not a FrameLayout throws
    // ClassCastException.
    FrameLayout weexContent = (FrameLayout) rootView;

    return new ActivityWeexBinding((FrameLayout) rootView, weexContent);
  }
}
