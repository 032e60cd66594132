/*
 * Gives typed access to the views of the permission request dialog layout. The short inflate calls
 * the full one, which inflates the layout and passes the root to bind. bind looks up nine children
 * in a fixed order and builds the binding only when all of them are present. The first id not
 * found ends the lookups and becomes the subject of the exception. The private constructor is
 * reached only through bind, so every public field is non-null once a binding is returned.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evvodex.numberschool.R;

public final class DialogPermissionNeedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so bind accepts whatever view type carries this id in the layout.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ImageView locationIv;

  @NonNull
  public final TextView locationTv;

  @NonNull
  public final TextView nextBtn;

  /**
   * Separate from rootView: it is found by its own id below the root, not taken from the root by a
   * cast.
   */
  @NonNull
  public final ConstraintLayout permissionRoot;

  @NonNull
  public final ImageView saveIv;

  @NonNull
  public final TextView saveTv;

  @NonNull
  public final TextView subTitleTv;

  @NonNull
  public final TextView titleTv;

  private DialogPermissionNeedBinding(@NonNull ConstraintLayout rootView, @NonNull View line,
      @NonNull ImageView locationIv, @NonNull TextView locationTv, @NonNull TextView nextBtn,
      @NonNull ConstraintLayout permissionRoot, @NonNull ImageView saveIv,
      @NonNull TextView saveTv, @NonNull TextView subTitleTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.line = line;
    this.locationIv = locationIv;
    this.locationTv = locationTv;
    this.nextBtn = nextBtn;
    this.permissionRoot = permissionRoot;
    this.saveIv = saveIv;
    this.saveTv = saveTv;
    this.subTitleTv = subTitleTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionNeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionNeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the dialog's own root, not the parent; attaching, when asked for,
    // is done by addView just below.
    View root = inflater.inflate(R.layout.dialog_permission_need, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionNeedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The lookups run in declaration order and stop at the first miss. For example, if line,
    // locationIv and locationTv are found but nextBtn is not, the break leaves id set to
    // R.id.nextBtn and the later lookups never run.
    missingId: {
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.locationIv;
      ImageView locationIv = ViewBindings.findChildViewById(rootView, id);
      if (locationIv == null) {
        break missingId;
      }

      id = R.id.locationTv;
      TextView locationTv = ViewBindings.findChildViewById(rootView, id);
      if (locationTv == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      TextView nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.permissionRoot;
      // Searched by id like the other children, so the layout must contain a view with this id
      // below its root.
      ConstraintLayout permissionRoot = ViewBindings.findChildViewById(rootView, id);
      if (permissionRoot == null) {
        break missingId;
      }

      id = R.id.saveIv;
      ImageView saveIv = ViewBindings.findChildViewById(rootView, id);
      if (saveIv == null) {
        break missingId;
      }

      id = R.id.saveTv;
      TextView saveTv = ViewBindings.findChildViewById(rootView, id);
      if (saveTv == null) {
        break missingId;
      }

      id = R.id.subTitleTv;
      TextView subTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subTitleTv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast of rootView throws ClassCastException if the layout's root is not a
      // ConstraintLayout.
      return new DialogPermissionNeedBinding((ConstraintLayout) rootView, line, locationIv,
          locationTv, nextBtn, permissionRoot, saveIv, saveTv, subTitleTv, titleTv);
    }
    // getResourceName turns the numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
