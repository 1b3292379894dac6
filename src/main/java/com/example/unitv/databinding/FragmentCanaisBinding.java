/*
 * Binds fragment_canais to typed fields. Its ConstraintLayout root's views include a LinearLayout
 * and a ConstraintLayout panel, a FrameLayout container, a media3 PlayerView, two RecyclerViews,
 * an ImageView, a LinearLayout bar and three TextViews. inflate builds the tree and passes it to
 * bind, which resolves eleven children by id in a fixed order before building the holder. One
 * absent id throws before any binding exists, so a returned binding has every field set.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentCanaisBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout channelInfoBar;

  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final FrameLayout playerContainer;

  /**
   * Held as an ImageView, so the layout element with id progressBar must be an ImageView or
   * subclass for bind to succeed.
   */
  @NonNull
  public final ImageView progressBar;

  @NonNull
  public final RecyclerView recyclerCanais;

  @NonNull
  public final RecyclerView recyclerCategorias;

  /**
   * Also a ConstraintLayout, like the root, but a separate child found through R.id.right_panel,
   * not the root itself.
   */
  @NonNull
  public final ConstraintLayout rightPanel;

  @NonNull
  public final TextView txtEpgAgora;

  @NonNull
  public final TextView txtEpgProximo;

  @NonNull
  public final TextView txtNomeCanal;

  private FragmentCanaisBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout channelInfoBar, @NonNull PlayerView exoPlayerView,
      @NonNull LinearLayout leftPanel, @NonNull FrameLayout playerContainer,
      @NonNull ImageView progressBar, @NonNull RecyclerView recyclerCanais,
      @NonNull RecyclerView recyclerCategorias, @NonNull ConstraintLayout rightPanel,
      @NonNull TextView txtEpgAgora, @NonNull TextView txtEpgProximo,
      @NonNull TextView txtNomeCanal) {
    this.rootView = rootView;
    this.channelInfoBar = channelInfoBar;
    this.exoPlayerView = exoPlayerView;
    this.leftPanel = leftPanel;
    this.playerContainer = playerContainer;
    this.progressBar = progressBar;
    this.recyclerCanais = recyclerCanais;
    this.recyclerCategorias = recyclerCategorias;
    this.rightPanel = rightPanel;
    this.txtEpgAgora = txtEpgAgora;
    this.txtEpgProximo = txtEpgProximo;
    this.txtNomeCanal = txtNomeCanal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCanaisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout params for the root even when it is not
   * attached; a null parent leaves the root without them. attachToParent true requires parent to
   * be non-null.
   */
  @NonNull
  public static FragmentCanaisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_canais, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCanaisBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so at the break it names the view just found missing. For
    // example, a layout lacking only txtEpgProximo passes nine lookups, and the exception names
    // txtEpgProximo.
    int id;
    missingId: {
      // Ids mix snake_case and camelCase while the fields use camelCase, so channel_info_bar maps
      // to channelInfoBar. Renaming an id in the layout changes which constant must be referenced
      // here.
      id = R.id.channel_info_bar;
      LinearLayout channelInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (channelInfoBar == null) {
        break missingId;
      }

      id = R.id.exoPlayerView;
      PlayerView exoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerView == null) {
        break missingId;
      }

      id = R.id.left_panel;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ImageView progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_canais;
      RecyclerView recyclerCanais = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCanais == null) {
        break missingId;
      }

      id = R.id.recycler_categorias;
      RecyclerView recyclerCategorias = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCategorias == null) {
        break missingId;
      }

      id = R.id.right_panel;
      ConstraintLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.txtEpgAgora;
      TextView txtEpgAgora = ViewBindings.findChildViewById(rootView, id);
      if (txtEpgAgora == null) {
        break missingId;
      }

      id = R.id.txtEpgProximo;
      TextView txtEpgProximo = ViewBindings.findChildViewById(rootView, id);
      if (txtEpgProximo == null) {
        break missingId;
      }

      id = R.id.txtNomeCanal;
      TextView txtNomeCanal = ViewBindings.findChildViewById(rootView, id);
      if (txtNomeCanal == null) {
        break missingId;
      }

      // Constructed only when all eleven lookups succeed. The root cast throws ClassCastException
      // if the top view is not a ConstraintLayout.
      return new FragmentCanaisBinding((ConstraintLayout) rootView, channelInfoBar, exoPlayerView,
          leftPanel, playerContainer, progressBar, recyclerCanais, recyclerCategorias, rightPanel,
          txtEpgAgora, txtEpgProximo, txtNomeCanal);
    }
    // Reached only by break; getResourceName yields the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
