/*
 * Draws three white stroked lines whose end points are interpolated between a hamburger and a
 * left-pointing arrow by progress, which setProgress clamps to 0..1. draw lays out both shapes
 * around the centre of the bounds in pixels, dp times density, and line blends each pair of end
 * points. In a right-to-left layout the canvas is mirrored about the centre, so the arrow points
 * right. Alpha and colour filter apply to the one shared paint, so they affect all three lines.
 */
package com.norledor.nmc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Toolbar home icon drawn with three white lines that morph from a hamburger (progress 0) into a
 * back arrow (progress 1), e.g. following the drawer slide.
 */
public class DrawerArrowDrawable extends Drawable {

    /* Sizes in dp. */
    static final float SIZE = 24f;
    static final float BAR_LENGTH = 18f;
    static final float BAR_GAP = 5f;
    static final float BAR_THICKNESS = 2f;
    static final float ARROW_SHAFT_LENGTH = 16f;
    static final float ARROW_HEAD_LENGTH = 8f;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, used to convert every dp constant to pixels.
     */
    final float density;
    float progress;

    /**
     * A white hamburger icon.
     */
    public DrawerArrowDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(BAR_THICKNESS * density);
    }

    /**
     * Whether to draw mirrored (arrow pointing right). Defaults to the platform's layout
     * direction of this drawable; override to force a direction.
     */
    public boolean isLayoutRtl() {
        // Drawable.getLayoutDirection exists only from API 23, so on older versions this always
        // returns false.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Sets the shape: 0 = hamburger, 1 = back arrow, values between blend the two.
     */
    public void setProgress(float progress) {
        // Example: 1.5 becomes 1 and -0.2 becomes 0, so callers can pass raw slide offsets.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float half = BAR_LENGTH * density / 2f;
        float gap = BAR_GAP * density;
        // The arrow tip sits half the shaft length left of the centre; at density 2 with a centre
        // x of 24, tipX = 24 - 16 = 8.
        float tipX = cx - ARROW_SHAFT_LENGTH * density / 2f;
        // 0.7071 is about cos 45°, so each head line runs at 45 degrees and its x and y offsets
        // combine to the full ARROW_HEAD_LENGTH.
        float head = ARROW_HEAD_LENGTH * density * 0.7071f;

        canvas.save();
        if (isLayoutRtl()) {
            canvas.scale(-1f, 1f, cx, cy);
        }
        // Top bar turns into the upper arrow head, bottom bar into the lower one.
        line(canvas, cx - half, cy - gap, cx + half, cy - gap, tipX, cy, tipX + head, cy - head);
        // The middle bar becomes the shaft, from the tip to half the shaft length right of the
        // centre.
        line(canvas, cx - half, cy, cx + half, cy, tipX, cy, cx + ARROW_SHAFT_LENGTH * density / 2f, cy);
        line(canvas, cx - half, cy + gap, cx + half, cy + gap, tipX, cy, tipX + head, cy + head);
        canvas.restore();
    }

    /* Draws the line between the hamburger form (x1,y1)-(x2,y2) and the arrow form (a1,b1)-(a2,b2). */
    void line(Canvas canvas, float x1, float y1, float x2, float y2, float a1, float b1, float a2, float b2) {
        float p = progress;
        // Linear blend of each coordinate; for example, at p = 0.5 with x1 = 6 and a1 = 8, the
        // start x is 7.
        canvas.drawLine(x1 + (a1 - x1) * p, y1 + (b1 - y1) * p, x2 + (a2 - x2) * p, y2 + (b2 - y2) * p, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(SIZE * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(SIZE * density);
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
        // Translucent because the lines cover only part of the bounds and the alpha can change.
        return PixelFormat.TRANSLUCENT;
    }
}
