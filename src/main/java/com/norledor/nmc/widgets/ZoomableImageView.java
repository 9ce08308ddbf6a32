/*
 * Shows the drawable through an image matrix made of two parts: baseMatrix fits and centres the
 * intrinsic image in the view, and zoomMatrix holds the user's zoom and panning on top of it. A
 * new drawable or a size change rebuilds the base and drops the zoom. Pinches go through zoomBy,
 * and drags pan only while zoomed. applyMatrix combines both parts, pulls the image back into view
 * and passes the result to setImageMatrix.
 */
package com.norledor.nmc.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user pinch-zoom it (up to the maximum
 * zoom) and pan the zoomed image. While the image is not zoomed, a parent ViewPager
 * keeps getting the horizontal swipes.
 */
public class ZoomableImageView extends ImageView {

    final Matrix baseMatrix = new Matrix();
    final Matrix zoomMatrix = new Matrix();
    /**
     * zoom is the current factor over the fitted image, kept between 1 and maxZoom by zoomBy.
     */
    float maxZoom = 3f;
    float zoom = 1f;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        // With the MATRIX scale type, ImageView draws using the matrix given to setImageMatrix,
        // which applyMatrix supplies.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the fitted image stays put, so a horizontal drag can serve the parent
                // instead.
                if (zoom > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        resetZoom();
    }

    /**
     * Sets the largest zoom factor, relative to the fitted image.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // A parent such as a ViewPager may intercept only one-finger touches at zoom 1; zoomed
            // or multi-finger gestures are kept here.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        }
        // Always consumes the event so that both detectors see the whole gesture.
        return true;
    }

    void zoomBy(float factor, float focusX, float focusY) {
        // The total zoom is clamped first, and the matrix is scaled by the ratio actually applied;
        // for example, zoom 2.5 with factor 1.6 and max 3 gives newZoom 3 and a post-scale of 1.2
        // about the focus.
        float newZoom = Math.max(1f, Math.min(zoom * factor, maxZoom));
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyMatrix();
    }

    void resetZoom() {
        // The super constructor may set a drawable before the fields exist.
        if (zoomMatrix == null) {
            return;
        }
        zoom = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        // With no drawable, a drawable without intrinsic size (such as a colour), or a view not
        // yet laid out, the base stays the identity matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales the whole image to fit, keeping its aspect ratio, and centres it.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /* Keeps the image on screen (centred where it is smaller than the view) and shows it. */
    void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = fitOffset(rect.left, rect.right, getWidth());
            float dy = fitOffset(rect.top, rect.bottom, getHeight());
            // The correction is also folded into zoomMatrix, so later pans and zooms start from
            // the clamped position.
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift along one axis: a span smaller than the view is centred, and otherwise a
     * gap at either end is closed. For size 100, a span of 20..70 gives 5, -30..90 gives 10 and
     * 10..160 gives -10.
     */
    static float fitOffset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
