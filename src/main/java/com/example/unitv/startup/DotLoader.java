/*
 * Draws three colored dots that bob in a wave, redrawing itself about every 32 ms while it is
 * shown.
 */
package com.example.unitv.startup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class DotLoader extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int[] colors = {0xFF24BAFF, 0xFFFFD43B, 0xFFFF377D};

    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription("Carregando");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits three dots across and their bounce vertically; for example, 120x40 px
        // gives min(10, 8) = 8, with centers 26.4 px apart.
        float radius = Math.min(getWidth() / 12f, getHeight() / 5f);
        float center = getHeight() / 2f;
        double phase = SystemClock.uptimeMillis() / 180.0;
        for (int i = 0; i < 3; i++) {
            // motion runs from 0 to 1 and each dot lags the previous one by 1.1 radians, so alpha
            // spans 150..255 and each dot rises by up to 0.65 radius.
            float motion = (float) ((Math.sin(phase - i * 1.1) * .5) + .5);
            paint.setColor(colors[i]);
            paint.setAlpha(150 + (int) (105 * motion));
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 3.3f,
                    center - .65f * radius * motion,
                    radius * (.8f + motion * .2f), paint);
        }
        if (isShown()) postInvalidateDelayed(32);
    }
}
