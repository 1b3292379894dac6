/*
 * Finds the login layout's views once and keeps them in typed fields, so callers read them without
 * repeated lookups. inflate builds the layout, attaching it to a parent when asked, and passes its
 * root to bind. bind looks up each required id in turn and builds the binding only when all five
 * are found. The first absent id ends the search and is reported by its resource name in a
 * NullPointerException.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;
import com.example.unitv.activities.BackgroundView;

/**
 * Holds the views of activity_login: the two credential fields, the login button, the loading
 * image and the status text.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final BackgroundView rootView;

  @NonNull
  public final Button btnEntrar;

  @NonNull
  public final EditText edtPass;

  @NonNull
  public final EditText edtUser;

  @NonNull
  public final ImageView progressBar;

  @NonNull
  public final TextView statusMessage;

  private ActivityLoginBinding(@NonNull BackgroundView rootView, @NonNull Button btnEntrar,
      @NonNull EditText edtPass, @NonNull EditText edtUser, @NonNull ImageView progressBar,
      @NonNull TextView statusMessage) {
    this.rootView = rootView;
    this.btnEntrar = btnEntrar;
    this.edtPass = edtPass;
    this.edtUser = edtUser;
    this.progressBar = progressBar;
    this.statusMessage = statusMessage;
  }

  @Override
  @NonNull
  public BackgroundView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes that depend on a container are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added afterwards, so the same root reaches bind
    // either way. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the one not found: a
    // layout without edtPass ends here with id equal to R.id.edtPass.
    missingId: {
      id = R.id.btnEntrar;
      Button btnEntrar = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrar == null) {
        break missingId;
      }

      id = R.id.edtPass;
      EditText edtPass = ViewBindings.findChildViewById(rootView, id);
      if (edtPass == null) {
        break missingId;
      }

      id = R.id.edtUser;
      EditText edtUser = ViewBindings.findChildViewById(rootView, id);
      if (edtUser == null) {
        break missingId;
      }

      // progressBar is typed ImageView, so the layout declares an ImageView (DotsImage) under
      // this id.
      id = R.id.progressBar;
      ImageView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statusMessage;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a BackgroundView.
      return new ActivityLoginBinding((BackgroundView) rootView, btnEntrar, edtPass, edtUser,
          progressBar, statusMessage);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
