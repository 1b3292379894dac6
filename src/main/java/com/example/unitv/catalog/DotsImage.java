package com.example.unitv.catalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * ImageView que só desenha a animação dos três pontinhos (não desenha
 * bitmap nenhum, independente da imagem passada via setImageDrawable).
 */
@SuppressLint("AppCompatCustomView")
public final class DotsImage extends ImageView {

    /**
     * Owns the animation state; redraws are driven by Dots itself.
     */
    private final Dots dots = new Dots();

    /**
     * Only the XML constructor exists, so this view is meant to be inflated from a layout.
     */
    public DotsImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loading: anuncia para TalkBack em vez de tocar em silêncio.
        setContentDescription("Carregando");
    }

    /**
     * The drawable is discarded and never stored, so the superclass never holds an image.
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Ignora qualquer imagem carregada (desenhada só pela animação abaixo).
    }

    /**
     * Each draw schedules the next one, keeping the animation going.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Não chama super: esta view nunca usa o Drawable nativo do ImageView,
        // só a animação própria.
        dots.draw(this, canvas);
    }
}
