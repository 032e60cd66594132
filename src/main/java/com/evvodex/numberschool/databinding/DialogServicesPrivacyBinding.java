/*
 * Gives typed access to the views of the services and privacy dialog layout. Both inflate
 * overloads end in bind, which finds eight children by id in order and then builds the binding
 * with the root cast to ConstraintLayout. If any child is missing, bind builds no binding and
 * throws, naming the first id that was not found. The public fields are final, so callers read the
 * same view objects for as long as they keep the binding.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvodex.numberschool.R;

public final class DialogServicesPrivacyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView leftBtn;

  @NonNull
  public final TextView leftLink;

  /**
   * Typed as a plain View, so any view class with this id satisfies bind.
   */
  @NonNull
  public final View line;

  /**
   * A LinearLayout found by its own id; leftLink and rightLink are looked up separately and stored
   * as their own fields.
   */
  @NonNull
  public final LinearLayout link;

  @NonNull
  public final TextView rightBtn;

  @NonNull
  public final TextView rightLink;

  @NonNull
  public final TextView titleTv;

  private DialogServicesPrivacyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentTv, @NonNull TextView leftBtn, @NonNull TextView leftLink,
      @NonNull View line, @NonNull LinearLayout link, @NonNull TextView rightBtn,
      @NonNull TextView rightLink, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.contentTv = contentTv;
    this.leftBtn = leftBtn;
    this.leftLink = leftLink;
    this.line = line;
    this.link = link;
    this.rightBtn = rightBtn;
    this.rightLink = rightLink;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServicesPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServicesPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the inflater returns the dialog root itself; a non-null parent here only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.dialog_services_privacy, parent, false);
    // parent must be non-null when this is true, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServicesPrivacyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Each break jumps past the return to the throw after this block. For example, if contentTv,
    // leftBtn and leftLink are found but line is missing, id holds R.id.line and the remaining
    // four lookups are skipped.
    missingId: {
      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.leftBtn;
      TextView leftBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftBtn == null) {
        break missingId;
      }

      id = R.id.leftLink;
      TextView leftLink = ViewBindings.findChildViewById(rootView, id);
      if (leftLink == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.link;
      LinearLayout link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.rightBtn;
      TextView rightBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightBtn == null) {
        break missingId;
      }

      id = R.id.rightLink;
      TextView rightLink = ViewBindings.findChildViewById(rootView, id);
      if (rightLink == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast of rootView throws ClassCastException if the layout root is not a
      // ConstraintLayout; a wrong type at any child id fails the same way during lookup.
      return new DialogServicesPrivacyBinding((ConstraintLayout) rootView, contentTv, leftBtn,
          leftLink, line, link, rightBtn, rightLink, titleTv);
    }
    // Turns the failed numeric id into its resource name so the message shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
