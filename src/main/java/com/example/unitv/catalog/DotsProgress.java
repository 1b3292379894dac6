package com.example.unitv.catalog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * ProgressBar que desenha a animação dos três pontinhos no lugar da barra
 * circular padrão do sistema.
 */
public final class DotsProgress extends ProgressBar {

    /**
     * Owns the animation state; redraws are driven by Dots itself.
     */
    private final Dots dots = new Dots();

    public DotsProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loading: anuncia para TalkBack em vez de tocar em silêncio.
        setContentDescription("Carregando");
    }

    /**
     * Keeps the synchronized modifier of ProgressBar.onDraw. Progress values are ignored.
     */
    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas) {
        // Não chama super: substitui o desenho da barra circular do sistema
        // em vez de desenhar por cima dela.
        dots.draw(this, canvas);
    }
}
