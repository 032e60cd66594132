/*
 * Gives typed access to the views of the download progress dialog: a progress bar and two text
 * views under a LinearLayout root. inflate inflates the layout and hands its root to bind, which
 * finds the three children in order. The binding is built only when all three are present;
 * otherwise bind throws, naming the missing id.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvodex.numberschool.R;

public final class DialogVersionCheckDownProgressbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar downProgress;

  @NonNull
  public final TextView downTextInstructions;

  @NonNull
  public final TextView downTextProgress;

  private DialogVersionCheckDownProgressbarBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar downProgress, @NonNull TextView downTextInstructions,
      @NonNull TextView downTextProgress) {
    this.rootView = rootView;
    this.downProgress = downProgress;
    this.downTextInstructions = downTextInstructions;
    this.downTextProgress = downTextProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVersionCheckDownProgressbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVersionCheckDownProgressbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the dialog's own root; attaching, if requested, happens by
    // addView below.
    View root = inflater.inflate(R.layout.dialog_version_check_down_progressbar, parent, false);
    // A true value requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVersionCheckDownProgressbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The first child missing ends the block early. For example, if down_progress is found but
    // down_text_instructions is not, id is left as R.id.down_text_instructions, down_text_progress
    // is never searched, and the throw below names that id.
    missingId: {
      id = R.id.down_progress;
      ProgressBar downProgress = ViewBindings.findChildViewById(rootView, id);
      if (downProgress == null) {
        break missingId;
      }

      id = R.id.down_text_instructions;
      TextView downTextInstructions = ViewBindings.findChildViewById(rootView, id);
      if (downTextInstructions == null) {
        break missingId;
      }

      id = R.id.down_text_progress;
      TextView downTextProgress = ViewBindings.findChildViewById(rootView, id);
      if (downTextProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogVersionCheckDownProgressbarBinding((LinearLayout) rootView, downProgress,
          downTextInstructions, downTextProgress);
    }
    // getResourceName maps the numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
