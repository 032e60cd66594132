/*
 * Binds the activity_welcome2 layout's RelativeLayout root and its logo_text TextView into final
 * fields. inflate builds the tree and passes its root to bind. bind finds the TextView by id and
 * throws, naming the id, if it is absent.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvodex.numberschool.R;

public final class ActivityWelcome2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView logoText;

  private ActivityWelcome2Binding(@NonNull RelativeLayout rootView, @NonNull TextView logoText) {
    this.rootView = rootView;
    this.logoText = logoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcome2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcome2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout root is returned, and attachToParent adds it afterward. A
    // null parent with a true flag throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_welcome2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcome2Binding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // A missing logo_text breaks past the return to the error path. The root is cast to
    // RelativeLayout only after the lookup succeeds.
    missingId: {
      id = R.id.logo_text;
      TextView logoText = ViewBindings.findChildViewById(rootView, id);
      if (logoText == null) {
        break missingId;
      }

      return new ActivityWelcome2Binding((RelativeLayout) rootView, logoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
