/*
 * Draws a centred row of dots, one per adapter page of the attached ViewPager, with the dot at
 * currentPage in the dark paint. setViewPager must come first: it registers this view as the
 * pager's listener, and getPageCount, onMeasure and onDraw read the page count through the pager.
 * Nothing is drawn while no pager or adapter is set. onPageSelected moves the dark dot and
 * redraws, and all three pager callbacks are forwarded to the optional listener.
 */
package com.norledor.nmc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot dark and the others
 * light. It listens to the pager and passes the pager's events on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * The dot radius and the gap between dots, in dp; both are multiplied by density wherever they
     * are used.
     */
    static final float RADIUS = 4f;
    static final float SPACING = 8f;

    final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener listener;
    /**
     * The index of the dark dot, set from the pager in setViewPager, setCurrentItem and
     * onPageSelected.
     */
    int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.DKGRAY);
        pagePaint.setColor(Color.LTGRAY);
    }

    /**
     * Follows the given pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        // Unregisters from any earlier pager so that its page changes stop moving these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // A new layout is requested because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    /**
     * Moves the pager (set with setViewPager) to the page.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /**
     * Receives the pager's page events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    int getPageCount() {
        // Returns 0 when there is no pager or no adapter, so measuring and drawing before
        // setViewPager give an empty indicator.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float radius = RADIUS * density;
        // Example: 3 pages at density 2 give a radius of 8px and a width of 3*16 + 2*16 = 80px,
        // with a height of 16px, each plus padding.
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * SPACING * density);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        // resolveSize lets the parent's measure spec cap or replace these sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float radius = RADIUS * density;
        float step = 2 * radius + SPACING * density;
        float rowWidth = count * 2 * radius + (count - 1) * SPACING * density;
        // Centres the row inside the padding; with 3 pages in a 100px-wide view without padding,
        // left = 10 and the dot centres fall at 18, 50 and 82.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radius + i * step, cy, radius, i == currentPage ? selectedPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the dark dot; scroll offsets are forwarded but never drawn.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
