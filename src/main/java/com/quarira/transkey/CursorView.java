package com.quarira.transkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * The blinking caret after the entered characters.
 */
public class CursorView extends ImageView {
    public boolean drawableCursor = true;
    private final Paint paint = new Paint();
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            drawableCursor = !drawableCursor;
            invalidate();
            postDelayed(this, 500);
        }
    };

    public CursorView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(blink, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawableCursor) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
