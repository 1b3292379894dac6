/*
 * Wraps the item_vod_stream layout and exposes its cover ImageView and name TextView. inflate
 * creates the view tree from the layout resource and passes it to bind. bind looks up both
 * children by id and throws a NullPointerException naming the first one that is absent.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ItemVodStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgVodStreamCover;

  @NonNull
  public final TextView txtVodStreamName;

  private ItemVodStreamBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgVodStreamCover, @NonNull TextView txtVodStreamName) {
    this.rootView = rootView;
    this.imgVodStreamCover = imgVodStreamCover;
    this.txtVodStreamName = txtVodStreamName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVodStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVodStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params because attaching is done by hand just below, so
    // attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.item_vod_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVodStreamBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order, cover first. id always holds the id just tried, so a break leaves
    // it pointing at the missing view.
    missingId: {
      id = R.id.imgVodStreamCover;
      ImageView imgVodStreamCover = ViewBindings.findChildViewById(rootView, id);
      if (imgVodStreamCover == null) {
        break missingId;
      }

      id = R.id.txtVodStreamName;
      TextView txtVodStreamName = ViewBindings.findChildViewById(rootView, id);
      if (txtVodStreamName == null) {
        break missingId;
      }

      return new ItemVodStreamBinding((ConstraintLayout) rootView, imgVodStreamCover,
          txtVodStreamName);
    }
    // getResourceName turns the numeric id into its resource name so the error message shows which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
