/*
 * Binds the activity_web layout's LinearLayout root, its two TextViews and its WebView into final
 * fields. inflate builds the tree and calls bind, which finds each child by id in order and throws
 * with the resource name of the first one missing.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvodex.numberschool.R;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleBack;

  @NonNull
  public final TextView titleContent;

  @NonNull
  public final WebView web;

  /**
   * Only bind calls this, after all three lookups have succeeded.
   */
  private ActivityWebBinding(@NonNull LinearLayout rootView, @NonNull TextView titleBack,
      @NonNull TextView titleContent, @NonNull WebView web) {
    this.rootView = rootView;
    this.titleBack = titleBack;
    this.titleContent = titleContent;
    this.web = web;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the layout root comes back rather than the parent. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // A null lookup breaks out past the return. If title_back exists but title_content does not,
    // id is R.id.title_content when the error is built.
    missingId: {
      id = R.id.title_back;
      TextView titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.title_content;
      TextView titleContent = ViewBindings.findChildViewById(rootView, id);
      if (titleContent == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the lookups.
      return new ActivityWebBinding((LinearLayout) rootView, titleBack, titleContent, web);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
