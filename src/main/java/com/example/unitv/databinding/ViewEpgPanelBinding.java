/*
 * Wraps the view_epg_panel layout, whose root LinearLayout holds the txtEpgAgoraPlayer and
 * txtEpgProximoPlayer TextViews, the same ids ChannelInfoBar looks up by name. inflate builds the
 * tree and hands it to bind. bind checks that both TextViews exist and returns a binding, or
 * throws a NullPointerException carrying the resource name of the first one missing.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ViewEpgPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself rather than searching
   * for a child.
   */
  @NonNull
  public final LinearLayout epgPanelRoot;

  @NonNull
  public final TextView txtEpgAgoraPlayer;

  @NonNull
  public final TextView txtEpgProximoPlayer;

  private ViewEpgPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout epgPanelRoot,
      @NonNull TextView txtEpgAgoraPlayer, @NonNull TextView txtEpgProximoPlayer) {
    this.rootView = rootView;
    this.epgPanelRoot = epgPanelRoot;
    this.txtEpgAgoraPlayer = txtEpgAgoraPlayer;
    this.txtEpgProximoPlayer = txtEpgProximoPlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEpgPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEpgPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params; attaching is done by hand next, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.view_epg_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEpgPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is taken without a lookup, so a root that is not a LinearLayout throws
      // ClassCastException here, not the missing-view exception.
      LinearLayout epgPanelRoot = (LinearLayout) rootView;

      // id is reassigned before each lookup so the break path reports the view that was absent.
      id = R.id.txtEpgAgoraPlayer;
      TextView txtEpgAgoraPlayer = ViewBindings.findChildViewById(rootView, id);
      if (txtEpgAgoraPlayer == null) {
        break missingId;
      }

      id = R.id.txtEpgProximoPlayer;
      TextView txtEpgProximoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (txtEpgProximoPlayer == null) {
        break missingId;
      }

      return new ViewEpgPanelBinding((LinearLayout) rootView, epgPanelRoot, txtEpgAgoraPlayer,
          txtEpgProximoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
