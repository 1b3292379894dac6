/*
 * Binds activity_vod_player, a FrameLayout root holding an ImageButton and a media3 PlayerView.
 * bind looks up both by id and reuses the root as vodRoot. If a lookup fails, it throws with that
 * id's name, so callers get either a complete binding or an exception.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ActivityVodPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnFavVod;

  @NonNull
  public final PlayerView playerView;

  /**
   * Refers to the same FrameLayout as rootView; no id lookup is made for it.
   */
  @NonNull
  public final FrameLayout vodRoot;

  private ActivityVodPlayerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnFavVod,
      @NonNull PlayerView playerView, @NonNull FrameLayout vodRoot) {
    this.rootView = rootView;
    this.btnFavVod = btnFavVod;
    this.playerView = playerView;
    this.vodRoot = vodRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVodPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the view is added to parent after inflation; the inflater itself is
   * never asked to attach.
   */
  @NonNull
  public static ActivityVodPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vod_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVodPlayerBinding bind(@NonNull View rootView) {
    // The order matters for error reporting. btnFavVod is checked before playerView, so a layout
    // missing both reports btnFavVod.
    int id;
    missingId: {
      id = R.id.btnFavVod;
      ImageButton btnFavVod = ViewBindings.findChildViewById(rootView, id);
      if (btnFavVod == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // Done only after both lookups succeed. A non-FrameLayout root fails here with
      // ClassCastException instead of the missing-view message.
      FrameLayout vodRoot = (FrameLayout) rootView;

      return new ActivityVodPlayerBinding((FrameLayout) rootView, btnFavVod, playerView, vodRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
