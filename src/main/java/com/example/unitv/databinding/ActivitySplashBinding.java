/*
 * Binds the activity_splash layout, a FrameLayout root holding an ImageView and a TextView, to
 * final fields. Either inflate overload builds the tree and passes it to bind. bind checks both
 * children and throws before any binding exists if one is absent.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView gifLoader;

  @NonNull
  public final TextView txtStatus;

  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView gifLoader,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.gifLoader = gifLoader;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The one-argument overload comes here with a null parent and false, which gives a detached root
   * without parent layout params. attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Lookups run gifLoader first, then txtStatus. If both are absent only gifLoader is reported,
    // because the first null breaks out of the labeled block.
    int id;
    missingId: {
      id = R.id.gifLoader;
      ImageView gifLoader = ViewBindings.findChildViewById(rootView, id);
      if (gifLoader == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top view is not a FrameLayout.
      return new ActivitySplashBinding((FrameLayout) rootView, gifLoader, txtStatus);
    }
    // getResourceName turns the int id into its full resource name for the message. The method
    // throws NullPointerException rather than returning a null binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
