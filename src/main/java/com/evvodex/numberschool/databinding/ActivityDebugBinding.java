/*
 * Binds the views of the activity_debug layout into final fields, so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree from the layout and
 * passes its root to bind. bind finds each required child by id and builds the instance through
 * the private constructor. bind can also be called directly on a tree inflated elsewhere. Once
 * built, the instance holds only the root and thirteen child references, all fixed at
 * construction.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvodex.numberschool.R;

public final class ActivityDebugBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it must be a LinearLayout or bind fails on its
   * cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button clearData;

  @NonNull
  public final Button clearInputPage;

  @NonNull
  public final Button clearInputPageParam;

  @NonNull
  public final Button clearInputPagePath;

  @NonNull
  public final Button configPage;

  @NonNull
  public final LinearLayout configPageMore;

  @NonNull
  public final Button confirm;

  @NonNull
  public final Button formalPage;

  @NonNull
  public final EditText inputPage;

  @NonNull
  public final CheckBox inputPageHttps;

  @NonNull
  public final EditText inputPageParam;

  @NonNull
  public final EditText inputPagePath;

  @NonNull
  public final Button testPage;

  /**
   * Only bind calls this, and only after every lookup has returned a non-null view, so no field is
   * ever null.
   */
  private ActivityDebugBinding(@NonNull LinearLayout rootView, @NonNull Button clearData,
      @NonNull Button clearInputPage, @NonNull Button clearInputPageParam,
      @NonNull Button clearInputPagePath, @NonNull Button configPage,
      @NonNull LinearLayout configPageMore, @NonNull Button confirm, @NonNull Button formalPage,
      @NonNull EditText inputPage, @NonNull CheckBox inputPageHttps, @NonNull EditText inputPageParam,
      @NonNull EditText inputPagePath, @NonNull Button testPage) {
    this.rootView = rootView;
    this.clearData = clearData;
    this.clearInputPage = clearInputPage;
    this.clearInputPageParam = clearInputPageParam;
    this.clearInputPagePath = clearInputPagePath;
    this.configPage = configPage;
    this.configPageMore = configPageMore;
    this.confirm = confirm;
    this.formalPage = formalPage;
    this.inputPage = inputPage;
    this.inputPageHttps = inputPageHttps;
    this.inputPageParam = inputPageParam;
    this.inputPagePath = inputPagePath;
    this.testPage = testPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is done by hand below, so bind always receives the
    // layout's own root rather than the parent. A true flag with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Lookups run in a fixed order, and the first one that returns null breaks out of this block,
    // skipping the return and falling through to the error path. For example, if clearData and
    // clearInputPage are found but clearInputPageParam is not, id still holds
    // R.id.clearInputPageParam and the message names that resource.
    missingId: {
      id = R.id.clearData;
      Button clearData = ViewBindings.findChildViewById(rootView, id);
      if (clearData == null) {
        break missingId;
      }

      id = R.id.clearInputPage;
      Button clearInputPage = ViewBindings.findChildViewById(rootView, id);
      if (clearInputPage == null) {
        break missingId;
      }

      id = R.id.clearInputPageParam;
      Button clearInputPageParam = ViewBindings.findChildViewById(rootView, id);
      if (clearInputPageParam == null) {
        break missingId;
      }

      id = R.id.clearInputPagePath;
      Button clearInputPagePath = ViewBindings.findChildViewById(rootView, id);
      if (clearInputPagePath == null) {
        break missingId;
      }

      id = R.id.configPage;
      Button configPage = ViewBindings.findChildViewById(rootView, id);
      if (configPage == null) {
        break missingId;
      }

      id = R.id.configPageMore;
      LinearLayout configPageMore = ViewBindings.findChildViewById(rootView, id);
      if (configPageMore == null) {
        break missingId;
      }

      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.formalPage;
      Button formalPage = ViewBindings.findChildViewById(rootView, id);
      if (formalPage == null) {
        break missingId;
      }

      id = R.id.inputPage;
      EditText inputPage = ViewBindings.findChildViewById(rootView, id);
      if (inputPage == null) {
        break missingId;
      }

      id = R.id.inputPageHttps;
      CheckBox inputPageHttps = ViewBindings.findChildViewById(rootView, id);
      if (inputPageHttps == null) {
        break missingId;
      }

      id = R.id.inputPageParam;
      EditText inputPageParam = ViewBindings.findChildViewById(rootView, id);
      if (inputPageParam == null) {
        break missingId;
      }

      id = R.id.inputPagePath;
      EditText inputPagePath = ViewBindings.findChildViewById(rootView, id);
      if (inputPagePath == null) {
        break missingId;
      }

      id = R.id.testPage;
      Button testPage = ViewBindings.findChildViewById(rootView, id);
      if (testPage == null) {
        break missingId;
      }

      // The root is cast only after all thirteen lookups succeed, so a root that is not a
      // LinearLayout throws ClassCastException rather than the missing-view error.
      return new ActivityDebugBinding((LinearLayout) rootView, clearData, clearInputPage,
          clearInputPageParam, clearInputPagePath, configPage, configPageMore, confirm, formalPage,
          inputPage, inputPageHttps, inputPageParam, inputPagePath, testPage);
    }
    // Reached only through a break, so id is the first required view that was not found;
    // getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
