/*
 * Wraps the activity_weex_title layout, whose LinearLayout root is exposed both by getRoot and as
 * weexTitle. inflate builds the tree and passes the root to bind, which only checks and casts it.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.LinearLayout;

import com.evvodex.numberschool.R;

public final class ActivityWeexTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout weexTitle;

  private ActivityWeexTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout weexTitle) {
    this.rootView = rootView;
    this.weexTitle = weexTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeexTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeexTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_weex_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeexTitleBinding bind(@NonNull View rootView) {
    // This guard is needed because casting null succeeds; without it, a null root would produce a
    // binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; a root that is not a LinearLayout throws ClassCastException.
    LinearLayout weexTitle = (LinearLayout) rootView;

    return new ActivityWeexTitleBinding((LinearLayout) rootView, weexTitle);
  }
}
