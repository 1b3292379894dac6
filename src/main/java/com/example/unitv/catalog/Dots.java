package com.example.unitv.catalog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Desenha três pontinhos coloridos que pulsam e pulam, usados como
 * animação de carregando.
 */
final class Dots {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // Uma cor fixa para cada pontinho.
    private final int[] colors = {
            0xFF24BAFF,        // azul
            0xFFFFD43B,        // amarelo
            0xFFFF377D,        // rosa
    };

    void draw(@NonNull View view, @NonNull Canvas canvas) {
        // Unit size fits three dots across and the hop vertically. Example: a 120x50 view gives
        // min(10, 10) = 10.
        float size = Math.min(view.getWidth() / 12f, view.getHeight() / 5f);
        float middle = view.getHeight() / 2f;
        double time = SystemClock.uptimeMillis() / 180D;

        for (int i = 0; i < colors.length; i++) {
            // Each dot lags by 1.1 rad; intensity stays in 0..1.
            float intensity = (float) (Math.sin(time - i * 1.1D) * 0.5D + 0.5D);
            paint.setColor(colors[i]);
            // Alfa também pulsa (mínimo intermediário para nunca sumir).
            paint.setAlpha(150 + (int) (intensity * 105));
            // Centers sit at -3.3, 0 and +3.3 sizes from the horizontal middle.
            float center = view.getWidth() / 2f + (i - 1) * size * 3.3f;
            float radius = (0.8f + intensity * 0.2f) * size;
            canvas.drawCircle(center, middle - 0.65f * size * intensity, radius, paint);
        }
        // Redraws about every 32 ms, only while shown; the loop stops once hidden.
        if (view.isShown()) {
            view.postInvalidateDelayed(32);
        }
    }
}
