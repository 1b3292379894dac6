/*
 * Binds the activity_series_player layout to typed fields. Either inflate overload builds the view
 * tree and hands it to bind, which finds the PlayerView by id and wraps it together with the root.
 * The root must be a FrameLayout. getRoot and seriesPlayerRoot both return that same root object.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ActivitySeriesPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PlayerView playerViewSeries;

  /**
   * Same object as rootView. bind casts the root to fill it rather than searching for it by id.
   */
  @NonNull
  public final FrameLayout seriesPlayerRoot;

  private ActivitySeriesPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull PlayerView playerViewSeries, @NonNull FrameLayout seriesPlayerRoot) {
    this.rootView = rootView;
    this.playerViewSeries = playerViewSeries;
    this.seriesPlayerRoot = seriesPlayerRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeriesPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false, so parent only supplies layout params, then adds the view
   * itself. parent must be non-null when attachToParent is true, or addView throws.
   */
  @NonNull
  public static ActivitySeriesPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_series_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeriesPlayerBinding bind(@NonNull View rootView) {
    // id holds the last id looked up. When the block is left by break, the message therefore names
    // the view that was not found, here R.id.playerViewSeries.
    int id;
    missingId: {
      id = R.id.playerViewSeries;
      PlayerView playerViewSeries = ViewBindings.findChildViewById(rootView, id);
      if (playerViewSeries == null) {
        break missingId;
      }

      FrameLayout seriesPlayerRoot = (FrameLayout) rootView;

      return new ActivitySeriesPlayerBinding((FrameLayout) rootView, playerViewSeries,
          seriesPlayerRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
