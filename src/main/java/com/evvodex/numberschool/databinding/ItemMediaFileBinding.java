/*
 * Gives typed access to one media file tile: an image, a selection image and a duration text
 * inside its own LinearLayout, under a RelativeLayout root. inflate passes the inflated root to
 * bind, which looks up the four children in order. The binding is built only when every lookup
 * succeeds; otherwise bind throws, naming the first missing id.
 */
package com.evvodex.numberschool.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public final class ItemMediaFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView select;

  @NonNull
  public final TextView videoTime;

  /**
   * Holds the container found by the videoTimeLayout id; videoTime is found by its own id and
   * stored separately.
   */
  @NonNull
  public final LinearLayout videoTimeLayout;

  private ItemMediaFileBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull ImageView select, @NonNull TextView videoTime,
      @NonNull LinearLayout videoTimeLayout) {
    this.rootView = rootView;
    this.image = image;
    this.select = select;
    this.videoTime = videoTime;
    this.videoTimeLayout = videoTimeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the tile's own root; attaching, when requested, is done by
    // addView below.
    View root = inflater.inflate(R.layout.item_media_file, parent, false);
    // When this is true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out with id still set to the id that failed. For example, if image
    // and select are found but videoTime is not, the exception names videoTime and videoTimeLayout
    // is never searched.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.select;
      ImageView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.videoTime;
      TextView videoTime = ViewBindings.findChildViewById(rootView, id);
      if (videoTime == null) {
        break missingId;
      }

      id = R.id.videoTimeLayout;
      LinearLayout videoTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoTimeLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tile's root is not a RelativeLayout.
      return new ItemMediaFileBinding((RelativeLayout) rootView, image, select, videoTime,
          videoTimeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
