/*
 * Binds the dialog_vencimento layout, a LinearLayout root with a Button, a QRCodeView and two
 * TextViews, to typed fields. Each inflate overload builds the tree and calls bind. bind resolves
 * all four children by id before constructing the holder, and if any is absent it throws naming
 * that id.
 */
package com.example.unitv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.unitv.R;
import com.example.unitv.activities.QRCodeView;

public final class DialogVencimentoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOkVencimento;

  /**
   * Typed as the app's own QRCodeView, so the layout element with id sideImage must be that class
   * for the assignment in bind to succeed.
   */
  @NonNull
  public final QRCodeView sideImage;

  @NonNull
  public final TextView txtMensagemVencimento;

  @NonNull
  public final TextView txtQRCodeLabel;

  private DialogVencimentoBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnOkVencimento, @NonNull QRCodeView sideImage,
      @NonNull TextView txtMensagemVencimento, @NonNull TextView txtQRCodeLabel) {
    this.rootView = rootView;
    this.btnOkVencimento = btnOkVencimento;
    this.sideImage = sideImage;
    this.txtMensagemVencimento = txtMensagemVencimento;
    this.txtQRCodeLabel = txtQRCodeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVencimentoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView with NullPointerException. Otherwise
   * the parent only lends layout params.
   */
  @NonNull
  public static DialogVencimentoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_vencimento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVencimentoBinding bind(@NonNull View rootView) {
    // Checks run btnOkVencimento, sideImage, txtMensagemVencimento, then txtQRCodeLabel. For
    // example, if only the label is missing, the first three lookups pass and the message names
    // txtQRCodeLabel.
    int id;
    missingId: {
      id = R.id.btnOkVencimento;
      Button btnOkVencimento = ViewBindings.findChildViewById(rootView, id);
      if (btnOkVencimento == null) {
        break missingId;
      }

      id = R.id.sideImage;
      QRCodeView sideImage = ViewBindings.findChildViewById(rootView, id);
      if (sideImage == null) {
        break missingId;
      }

      id = R.id.txtMensagemVencimento;
      TextView txtMensagemVencimento = ViewBindings.findChildViewById(rootView, id);
      if (txtMensagemVencimento == null) {
        break missingId;
      }

      id = R.id.txtQRCodeLabel;
      TextView txtQRCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtQRCodeLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Only rootView refers to the root itself here; no extra
      // field aliases it.
      return new DialogVencimentoBinding((LinearLayout) rootView, btnOkVencimento, sideImage,
          txtMensagemVencimento, txtQRCodeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
