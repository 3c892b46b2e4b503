/*
 * Draws a quarter arc that turns while spinning is set. Each frame draws the arc, advances the
 * angle and asks for the next frame 30 ms later.
 */
package com.dalnetix.providerchina.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A turning arc shown while a request runs.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke, converted to pixels for this screen.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) return;
        // Insetting by the stroke width keeps the stroke inside the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 90, false, paint);
        // The arc moves 10° every 30 ms, so a full turn takes 36 frames, about 1.1 s. After
        // stopSpinning, the next draw returns early and the loop ends.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(30);
    }
}
