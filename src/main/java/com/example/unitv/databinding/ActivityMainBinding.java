/*
 * Binds the views of activity_main to typed fields. inflate inflates the layout unattached and
 * hands the root to bind, which looks up each view by id below that root. bind checks thirteen ids
 * in a fixed order and stops at the first missing one, throwing a NullPointerException that names
 * it. Only when all are found does it cast the root to ConstraintLayout and build the binding.
 * Fields are final and set once, so a binding always refers to the views of one inflation.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;

/**
 * Holds the views of activity_main: the top bar labels and icons, the section buttons and the DNS
 * button.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows ViewBinding's View to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view with the same id name; bind never builds a binding with one
   * of them missing.
   */
  @NonNull
  public final Button btnCanais;

  @NonNull
  public final Button btnChangeDns;

  @NonNull
  public final Button btnFilmes;

  @NonNull
  public final Button btnJogos;

  @NonNull
  public final Button btnKids;

  @NonNull
  public final Button btnSeries;

  @NonNull
  public final Button btnTop10;

  @NonNull
  public final ImageView imgReload;

  @NonNull
  public final ImageView imgSair;

  @NonNull
  public final ImageView imgWifi;

  @NonNull
  public final TextView txtHoraAtual;

  @NonNull
  public final TextView txtUsuarioLogado;

  @NonNull
  public final TextView txtVencimento;

  /**
   * Private, so bind is the only way in, and every field is checked before it is stored.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCanais,
      @NonNull Button btnChangeDns, @NonNull Button btnFilmes, @NonNull Button btnJogos,
      @NonNull Button btnKids, @NonNull Button btnSeries, @NonNull Button btnTop10,
      @NonNull ImageView imgReload, @NonNull ImageView imgSair, @NonNull ImageView imgWifi,
      @NonNull TextView txtHoraAtual, @NonNull TextView txtUsuarioLogado,
      @NonNull TextView txtVencimento) {
    this.rootView = rootView;
    this.btnCanais = btnCanais;
    this.btnChangeDns = btnChangeDns;
    this.btnFilmes = btnFilmes;
    this.btnJogos = btnJogos;
    this.btnKids = btnKids;
    this.btnSeries = btnSeries;
    this.btnTop10 = btnTop10;
    this.imgReload = imgReload;
    this.imgSair = imgSair;
    this.imgWifi = imgWifi;
    this.txtHoraAtual = txtHoraAtual;
    this.txtUsuarioLogado = txtUsuarioLogado;
    this.txtVencimento = txtVencimento;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to attach to; the caller places the root, for example
    // through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root instead of the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent true needs a non-null parent, since parent is used only in this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block, skipping the return and reaching the
    // throw below.
    missingId: {
      id = R.id.btnCanais;
      // findChildViewById returns null when no view below the root carries the id. The result is
      // cast to the variable's type, so a view of another class under this id fails with
      // ClassCastException.
      Button btnCanais = ViewBindings.findChildViewById(rootView, id);
      if (btnCanais == null) {
        break missingId;
      }

      // Lookups run in this fixed order, starting from btnCanais, so when several ids are absent
      // only the first one met is named.
      id = R.id.btnChangeDns;
      Button btnChangeDns = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeDns == null) {
        break missingId;
      }

      id = R.id.btnFilmes;
      Button btnFilmes = ViewBindings.findChildViewById(rootView, id);
      if (btnFilmes == null) {
        break missingId;
      }

      id = R.id.btnJogos;
      Button btnJogos = ViewBindings.findChildViewById(rootView, id);
      if (btnJogos == null) {
        break missingId;
      }

      id = R.id.btnKids;
      Button btnKids = ViewBindings.findChildViewById(rootView, id);
      if (btnKids == null) {
        break missingId;
      }

      id = R.id.btnSeries;
      Button btnSeries = ViewBindings.findChildViewById(rootView, id);
      if (btnSeries == null) {
        break missingId;
      }

      id = R.id.btnTop10;
      Button btnTop10 = ViewBindings.findChildViewById(rootView, id);
      if (btnTop10 == null) {
        break missingId;
      }

      id = R.id.imgReload;
      ImageView imgReload = ViewBindings.findChildViewById(rootView, id);
      if (imgReload == null) {
        break missingId;
      }

      id = R.id.imgSair;
      ImageView imgSair = ViewBindings.findChildViewById(rootView, id);
      if (imgSair == null) {
        break missingId;
      }

      id = R.id.imgWifi;
      ImageView imgWifi = ViewBindings.findChildViewById(rootView, id);
      if (imgWifi == null) {
        break missingId;
      }

      id = R.id.txtHoraAtual;
      TextView txtHoraAtual = ViewBindings.findChildViewById(rootView, id);
      if (txtHoraAtual == null) {
        break missingId;
      }

      id = R.id.txtUsuarioLogado;
      TextView txtUsuarioLogado = ViewBindings.findChildViewById(rootView, id);
      if (txtUsuarioLogado == null) {
        break missingId;
      }

      id = R.id.txtVencimento;
      TextView txtVencimento = ViewBindings.findChildViewById(rootView, id);
      if (txtVencimento == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnCanais, btnChangeDns,
          btnFilmes, btnJogos, btnKids, btnSeries, btnTop10, imgReload, imgSair, imgWifi,
          txtHoraAtual, txtUsuarioLogado, txtVencimento);
    }
    // id holds the id of the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with txtVencimento missing the twelve earlier lookups pass and id is
    // R.id.txtVencimento. The message then reads "Missing required view with ID:
    // com.example.unitv:id/txtVencimento".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
