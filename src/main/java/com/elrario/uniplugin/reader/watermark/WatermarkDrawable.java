/*
 * Tiles the watermark text over the drawable's bounds. draw rotates the canvas about the centre of
 * the bounds and lays rows of text across a square twice the diagonal wide, so the rotated grid
 * leaves no corner bare. The text and paint are fixed at construction, and setAlpha and
 * setColorFilter change the paint and redraw.
 */
package com.elrario.uniplugin.reader.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the watermark's text again and again, turned by -30 degrees, over its whole bounds.
 */
public class WatermarkDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;

    public WatermarkDrawable(Context context, Watermark watermark) {
        mText = watermark.getShowText();
        // Grey at alpha 0x40, about a quarter opaque, so the content stays readable beneath.
        mPaint.setColor(Color.argb(0x40, 0x80, 0x80, 0x80));
        // 16 sp: scaledDensity follows the user's font size setting, so the text grows with it.
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Covering plus or minus the diagonal from the centre covers the bounds at any rotation,
        // since no corner is farther than half the diagonal from it.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        // The horizontal step is the text width plus three text heights of gap and the vertical
        // step is five text heights, so 48 px text puts rows 240 px apart.
        float stepX = mPaint.measureText(mText) + mPaint.getTextSize() * 3;
        float stepY = mPaint.getTextSize() * 5;
        // save and restore undo the rotation, so the canvas is unchanged for whatever draws next.
        canvas.save();
        canvas.rotate(-30, bounds.centerX(), bounds.centerY());
        for (float y = bounds.centerY() - diagonal; y < bounds.centerY() + diagonal; y += stepY) {
            for (float x = bounds.centerX() - diagonal; x < bounds.centerX() + diagonal; x += stepX) {
                canvas.drawText(mText, x, y, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the text is semi-transparent and most of the area stays uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
