/*
 * Binds fragment_filmes, a ConstraintLayout root holding two RecyclerViews, to typed fields.
 * inflate creates the views, and bind locates both lists by id or throws naming the first one
 * missing.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentFilmesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvCategorias;

  @NonNull
  public final RecyclerView rvFilmes;

  private FragmentFilmesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvCategorias, @NonNull RecyclerView rvFilmes) {
    this.rootView = rootView;
    this.rvCategorias = rvCategorias;
    this.rvFilmes = rvFilmes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflation: no parent, so no parent layout params and no attach.
   */
  @NonNull
  public static FragmentFilmesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilmesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout's own root, which is what
    // bind expects to receive.
    View root = inflater.inflate(R.layout.fragment_filmes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilmesBinding bind(@NonNull View rootView) {
    // rvCategorias is looked up first, so if both lists are missing the exception names
    // rvCategorias.
    int id;
    missingId: {
      id = R.id.rvCategorias;
      RecyclerView rvCategorias = ViewBindings.findChildViewById(rootView, id);
      if (rvCategorias == null) {
        break missingId;
      }

      id = R.id.rvFilmes;
      RecyclerView rvFilmes = ViewBindings.findChildViewById(rootView, id);
      if (rvFilmes == null) {
        break missingId;
      }

      // The holder keeps references to the inflated views and creates no views of its own. The
      // root cast fails if the top view is not a ConstraintLayout.
      return new FragmentFilmesBinding((ConstraintLayout) rootView, rvCategorias, rvFilmes);
    }
    // Thrown as NullPointerException carrying the resource name of the absent id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
