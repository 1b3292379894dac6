/*
 * Binds fragment_jogos to typed fields. Its LinearLayout root's views include a Button, an
 * EditText, a ProgressBar, a LinearLayout and a WebView. inflate builds the tree and hands it to
 * bind. bind finds five children by id, reuses the root as jogosRoot and constructs the holder, or
 * throws naming the first id it could not find.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

public final class FragmentJogosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCarregar;

  @NonNull
  public final EditText edtUrl;

  /**
   * The same LinearLayout as rootView under a second name; bind casts the root rather than
   * searching for it.
   */
  @NonNull
  public final LinearLayout jogosRoot;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout urlBar;

  @NonNull
  public final WebView webView;

  private FragmentJogosBinding(@NonNull LinearLayout rootView, @NonNull Button btnCarregar,
      @NonNull EditText edtUrl, @NonNull LinearLayout jogosRoot, @NonNull ProgressBar progress,
      @NonNull LinearLayout urlBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnCarregar = btnCarregar;
    this.edtUrl = edtUrl;
    this.jogosRoot = jogosRoot;
    this.progress = progress;
    this.urlBar = urlBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJogosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never told to attach, because with attach it would return the parent instead
   * of the inflated root. Attaching is done by addView so that bind always receives the layout's
   * own root.
   */
  @NonNull
  public static FragmentJogosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_jogos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJogosBinding bind(@NonNull View rootView) {
    // id is reassigned only before lookups; the jogosRoot cast does not touch it, so a failure
    // after the cast still names the lookup that failed.
    int id;
    missingId: {
      id = R.id.btnCarregar;
      Button btnCarregar = ViewBindings.findChildViewById(rootView, id);
      if (btnCarregar == null) {
        break missingId;
      }

      id = R.id.edtUrl;
      EditText edtUrl = ViewBindings.findChildViewById(rootView, id);
      if (edtUrl == null) {
        break missingId;
      }

      // Cast between lookups, so a non-LinearLayout root throws ClassCastException here, before
      // progress, url_bar and webView are checked.
      LinearLayout jogosRoot = (LinearLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.url_bar;
      LinearLayout urlBar = ViewBindings.findChildViewById(rootView, id);
      if (urlBar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Returned only after all five lookups succeed, with jogosRoot and rootView being the same
      // object.
      return new FragmentJogosBinding((LinearLayout) rootView, btnCarregar, edtUrl, jogosRoot,
          progress, urlBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
