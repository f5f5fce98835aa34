/*
 * Draws three full-width bars into its bounds. The intrinsic size is 24dp square, and colour,
 * alpha and filter changes go to the one Paint and trigger a redraw.
 */
package com.dravenix.app.dravenix.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The drawer's icon: three horizontal bars in one colour.
 */
public class DrawerIconDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public DrawerIconDrawable(Resources resources) {
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The height splits into five bands, with bars in bands 0, 2 and 4. At 24px high each bar
        // is 4.8px tall, with tops at 0, 9.6 and 19.2.
        float bar = b.height() / 5f;
        for (int i = 0; i < 3; i++) {
            float top = b.top + bar * 2 * i;
            canvas.drawRect(b.left, top, b.right, top + bar, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased bars over an otherwise transparent area can't be reported opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
