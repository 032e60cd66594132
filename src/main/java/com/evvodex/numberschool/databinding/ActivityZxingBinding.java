/*
 * Gives typed access to the views of the scanner screen layout. The one-argument inflate calls the
 * three-argument one, which inflates the layout and passes its root to bind. bind looks up each
 * required child by id and only then calls the private constructor, so a binding exists only when
 * every view was found; otherwise bind throws. The fields are final and set once, so a binding
 * keeps the same view references for its whole life.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvodex.numberschool.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ActivityZxingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView titleBack;

  @NonNull
  public final TextView toAlbum;

  @NonNull
  public final FrameLayout weexContent;

  @NonNull
  public final RelativeLayout weexTitle;

  @NonNull
  public final DecoratedBarcodeView zxingBarcodeScanner;

  private ActivityZxingBinding(@NonNull FrameLayout rootView, @NonNull ImageView titleBack,
      @NonNull TextView toAlbum, @NonNull FrameLayout weexContent,
      @NonNull RelativeLayout weexTitle, @NonNull DecoratedBarcodeView zxingBarcodeScanner) {
    this.rootView = rootView;
    this.titleBack = titleBack;
    this.toAlbum = toAlbum;
    this.weexContent = weexContent;
    this.weexTitle = weexTitle;
    this.zxingBarcodeScanner = zxingBarcodeScanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZxingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZxingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, which is
    // what bind needs; a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_zxing, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZxingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A break from this block skips the return and falls through to the throw below, with id still
    // holding the id that failed; for example, if title_back is found but to_album is not, the
    // message names to_album.
    missingId: {
      id = R.id.title_back;
      ImageView titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.to_album;
      TextView toAlbum = ViewBindings.findChildViewById(rootView, id);
      if (toAlbum == null) {
        break missingId;
      }

      FrameLayout weexContent = (FrameLayout) rootView;

      id = R.id.weex_title;
      RelativeLayout weexTitle = ViewBindings.findChildViewById(rootView, id);
      if (weexTitle == null) {
        break missingId;
      }

      id = R.id.zxing_barcode_scanner;
      DecoratedBarcodeView zxingBarcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (zxingBarcodeScanner == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new ActivityZxingBinding((FrameLayout) rootView, titleBack, toAlbum, weexContent,
          weexTitle, zxingBarcodeScanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
