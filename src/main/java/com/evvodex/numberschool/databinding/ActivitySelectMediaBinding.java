/*
 * Binds the views of the activity_select_media layout, whose root is a SlidingUpPanelLayout, into
 * final fields. The inflate overloads build the tree and pass its root to bind. bind looks up
 * thirteen required children by id, takes the root itself as slidingLayout, and passes them all to
 * the private constructor. Once built, the instance only exposes these references, and getRoot and
 * slidingLayout return the same object.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.viewbinding.ViewBindings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.jalredex.education.weex.medialoader.slidinguppanel.SlidingUpPanelLayout;

public final class ActivitySelectMediaBinding implements ViewBinding {
  @NonNull
  private final SlidingUpPanelLayout rootView;

  /**
   * This field has the same name as its type; where Java could read the name either way it means
   * the field, so a type use in such a spot needs the qualified name.
   */
  @NonNull
  public final RecyclerView RecyclerView;

  @NonNull
  public final RecyclerView SlidingRecyclerView;

  @NonNull
  public final RelativeLayout dragView;

  @NonNull
  public final LinearLayout layoutSlidingTitle;

  @NonNull
  public final TextView layoutSlidingTitleText;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final ImageView layoutTitleLeft;

  @NonNull
  public final TextView layoutTitleRight;

  @NonNull
  public final TextView layoutTitleText;

  /**
   * Typed only as View, so callers must cast it to reach any subclass behavior.
   */
  @NonNull
  public final View mainViewPage;

  @NonNull
  public final LinearLayout slidingConfirmLayout;

  @NonNull
  public final TextView slidingConfirmNum;

  @NonNull
  public final TextView slidingConfirmText;

  /**
   * Same object as rootView, taken from the root by a cast rather than by a lookup.
   */
  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  /**
   * Only bind calls this, once every lookup has succeeded, so each field is non-null.
   */
  private ActivitySelectMediaBinding(@NonNull SlidingUpPanelLayout rootView,
      @NonNull RecyclerView RecyclerView, @NonNull RecyclerView SlidingRecyclerView,
      @NonNull RelativeLayout dragView, @NonNull LinearLayout layoutSlidingTitle,
      @NonNull TextView layoutSlidingTitleText, @NonNull RelativeLayout layoutTitle,
      @NonNull ImageView layoutTitleLeft, @NonNull TextView layoutTitleRight,
      @NonNull TextView layoutTitleText, @NonNull View mainViewPage,
      @NonNull LinearLayout slidingConfirmLayout, @NonNull TextView slidingConfirmNum,
      @NonNull TextView slidingConfirmText, @NonNull SlidingUpPanelLayout slidingLayout) {
    this.rootView = rootView;
    this.RecyclerView = RecyclerView;
    this.SlidingRecyclerView = SlidingRecyclerView;
    this.dragView = dragView;
    this.layoutSlidingTitle = layoutSlidingTitle;
    this.layoutSlidingTitleText = layoutSlidingTitleText;
    this.layoutTitle = layoutTitle;
    this.layoutTitleLeft = layoutTitleLeft;
    this.layoutTitleRight = layoutTitleRight;
    this.layoutTitleText = layoutTitleText;
    this.mainViewPage = mainViewPage;
    this.slidingConfirmLayout = slidingConfirmLayout;
    this.slidingConfirmNum = slidingConfirmNum;
    this.slidingConfirmText = slidingConfirmText;
    this.slidingLayout = slidingLayout;
  }

  @Override
  @NonNull
  public SlidingUpPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root. The manual addView keeps
    // that return value while still honoring attachToParent, and a null parent with a true flag
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_select_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectMediaBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    // Each lookup sets id first, so a break leaves id naming the missing view. For instance, if
    // dragView is absent, the block stops after RecyclerView and SlidingRecyclerView are found,
    // and the error names R.id.dragView.
    missingId: {
      id = R.id.RecyclerView;
      RecyclerView RecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (RecyclerView == null) {
        break missingId;
      }

      id = R.id.SlidingRecyclerView;
      RecyclerView SlidingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (SlidingRecyclerView == null) {
        break missingId;
      }

      id = R.id.dragView;
      RelativeLayout dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }

      id = R.id.layout_sliding_title;
      LinearLayout layoutSlidingTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutSlidingTitle == null) {
        break missingId;
      }

      id = R.id.layout_sliding_title_text;
      TextView layoutSlidingTitleText = ViewBindings.findChildViewById(rootView, id);
      if (layoutSlidingTitleText == null) {
        break missingId;
      }

      id = R.id.layout_title;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.layout_title_left;
      ImageView layoutTitleLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleLeft == null) {
        break missingId;
      }

      id = R.id.layout_title_right;
      TextView layoutTitleRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleRight == null) {
        break missingId;
      }

      id = R.id.layout_title_text;
      TextView layoutTitleText = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleText == null) {
        break missingId;
      }

      id = R.id.mainViewPage;
      View mainViewPage = ViewBindings.findChildViewById(rootView, id);
      if (mainViewPage == null) {
        break missingId;
      }

      id = R.id.sliding_confirm_layout;
      LinearLayout slidingConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingConfirmLayout == null) {
        break missingId;
      }

      id = R.id.sliding_confirm_num;
      TextView slidingConfirmNum = ViewBindings.findChildViewById(rootView, id);
      if (slidingConfirmNum == null) {
        break missingId;
      }

      id = R.id.sliding_confirm_text;
      TextView slidingConfirmText = ViewBindings.findChildViewById(rootView, id);
      if (slidingConfirmText == null) {
        break missingId;
      }

      // The root is the panel itself, so it is cast rather than searched for. A root of another
      // type throws ClassCastException here, after all lookups have passed.
      SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) rootView;

      return new ActivitySelectMediaBinding((SlidingUpPanelLayout) rootView, RecyclerView,
          SlidingRecyclerView, dragView, layoutSlidingTitle, layoutSlidingTitleText, layoutTitle,
          layoutTitleLeft, layoutTitleRight, layoutTitleText, mainViewPage, slidingConfirmLayout,
          slidingConfirmNum, slidingConfirmText, slidingLayout);
    }
    // Only reached through a break; the id is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
