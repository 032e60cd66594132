/*
 * Binds the activity_weex_error layout: the FrameLayout root, also exposed as weexNoContent, and a
 * LinearLayout child found by id. inflate builds the tree and calls bind, which throws with the
 * resource name if that child is missing.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvodex.numberschool.R;

public final class ActivityWeexErrorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout weexNoContent;

  @NonNull
  public final LinearLayout weexNoData;

  private ActivityWeexErrorBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout weexNoContent, @NonNull LinearLayout weexNoData) {
    this.rootView = rootView;
    this.weexNoContent = weexNoContent;
    this.weexNoData = weexNoData;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeexErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeexErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned, and attaching is done by hand. A
    // null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_weex_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to FrameLayout before any lookup, so a root of the wrong type fails with
   * ClassCastException even if weex_no_data is present.
   */
  @NonNull
  public static ActivityWeexErrorBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    FrameLayout weexNoContent = (FrameLayout) rootView;
    int id;
    // If weex_no_data is not found, the break skips the return and the error names that id.
    missingId: {
      id = R.id.weex_no_data;
      LinearLayout weexNoData = ViewBindings.findChildViewById(rootView, id);
      if (weexNoData == null) {
        break missingId;
      }

      return new ActivityWeexErrorBinding((FrameLayout) rootView, weexNoContent, weexNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
