// Stand-in for the Spotlight library's SpotlightView (not served).
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-time intro laid over the screen. It darkens the screen with the mask colour except for a
 * circle round the target, rings that circle and draws a line to a heading and sub-heading. An
 * intro with a usage id shows once; the shown ids are kept in SharedPreferences. A tap inside the
 * circle can click the target, a tap or Back can dismiss it.
 */
public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_usage";

    private final Activity activity;
    private final LinearLayout texts;
    private final TextView heading;
    private final TextView subHeading;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int maskColor = 0x99000000;
    private long introDuration = 400;
    private long fadeinTextDuration = 400;
    private boolean reveal;
    private boolean performClick;
    private boolean dismissOnTouch;
    private boolean dismissOnBackPress;
    private boolean dismissAfterShown;
    private boolean introEnded;
    private String usageId;
    private float cx, cy, radius;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        heading = new TextView(activity);
        subHeading = new TextView(activity);
        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        texts.setPadding(pad, pad, pad, pad);
        texts.addView(heading);
        texts.addView(subHeading);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Finds the target's circle and puts the texts below it (target in the top half) or above. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        cx = its[0] - mine[0] + target.getWidth() / 2f;
        cy = its[1] - mine[1] + target.getHeight() / 2f;
        radius = Math.max(target.getWidth(), target.getHeight()) / 2f + 16 * getResources().getDisplayMetrics().density;
        float gap = 2 * radius;
        texts.setY(cy < getHeight() / 2f ? cy + radius + gap : cy - radius - gap - texts.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.saveLayer(null, null);
        canvas.drawColor(maskColor);
        canvas.drawCircle(cx, cy, radius, clearPaint);
        canvas.restoreToCount(saved);
        canvas.drawCircle(cx, cy, radius, linePaint);
        boolean below = texts.getY() > cy;
        canvas.drawLine(cx, below ? cy + radius : cy - radius,
                cx, below ? texts.getY() : texts.getY() + texts.getHeight(), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - cx;
            float dy = event.getY() - cy;
            if (performClick && dx * dx + dy * dy <= radius * radius) {
                target.performClick();
            }
            if (dismissOnTouch && (introEnded || !dismissAfterShown)) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Takes the intro off the screen. */
    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Lays the intro over the activity, unless its usage id was shown before. */
    private void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (usageId != null) {
            if (prefs.getBoolean(usageId, false)) {
                return;
            }
            prefs.edit().putBoolean(usageId, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        setAlpha(reveal ? 0 : 1);
        texts.setAlpha(0);
        animate().alpha(1).setDuration(reveal ? introDuration : 0).withEndAction(new Runnable() {
            @Override
            public void run() {
                introEnded = true;
                texts.animate().alpha(1).setDuration(fadeinTextDuration);
            }
        });
    }

    /** Sets up a SpotlightView step by step. */
    public static class Builder {
        private final SpotlightView view;

        /** Starts an intro over the given activity. */
        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        /** How long the intro takes to appear, in milliseconds. */
        public Builder introAnimationDuration(long millis) {
            view.introDuration = millis;
            return this;
        }

        /** Whether the intro fades in (otherwise it appears at once). */
        public Builder enableRevealAnimation(boolean reveal) {
            view.reveal = reveal;
            return this;
        }

        /** Whether a tap inside the circle also clicks the target. */
        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        /** How long the texts take to fade in, in milliseconds. */
        public Builder fadeinTextDuration(long millis) {
            view.fadeinTextDuration = millis;
            return this;
        }

        /** The heading's colour. */
        public Builder headingTvColor(int color) {
            view.heading.setTextColor(color);
            return this;
        }

        /** The heading's size in sp. */
        public Builder headingTvSize(int size) {
            view.heading.setTextSize(size);
            return this;
        }

        /** The heading's text. */
        public Builder headingTvText(String text) {
            view.heading.setText(text);
            return this;
        }

        /** The sub-heading's colour. */
        public Builder subHeadingTvColor(int color) {
            view.subHeading.setTextColor(color);
            return this;
        }

        /** The sub-heading's size in sp. */
        public Builder subHeadingTvSize(int size) {
            view.subHeading.setTextSize(size);
            return this;
        }

        /** The sub-heading's text. */
        public Builder subHeadingTvText(String text) {
            view.subHeading.setText(text);
            return this;
        }

        /** The colour laid over the rest of the screen. */
        public Builder maskColor(int color) {
            view.maskColor = color;
            return this;
        }

        /** The view the intro points at. */
        public Builder target(View target) {
            view.target = target;
            return this;
        }

        /** How long the line takes to draw; the stand-in draws it at once. */
        public Builder lineAnimDuration(long millis) {
            return this;
        }

        /** The colour of the ring and the line. */
        public Builder lineAndArcColor(int color) {
            view.linePaint.setColor(color);
            return this;
        }

        /** Whether a tap dismisses the intro. */
        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        /** Whether Back dismisses the intro. */
        public Builder dismissOnBackPress(boolean dismiss) {
            view.dismissOnBackPress = dismiss;
            return this;
        }

        /** Whether a tap dismisses only once the intro has fully appeared. */
        public Builder enableDismissAfterShown(boolean afterShown) {
            view.dismissAfterShown = afterShown;
            return this;
        }

        /** The id under which the intro is remembered as shown. */
        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /**
         * Shows the intro, unless its usage id was shown before.
         *
         * @return the intro's view
         */
        public SpotlightView show() {
            view.show();
            return view;
        }
    }
}
