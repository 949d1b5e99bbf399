/*
 * Draws one circle per page of the attached ViewPager's adapter, with the current page's circle
 * filled and the rest outlined in the same colour. setViewPager reads the current page and
 * registers a listener that updates current and redraws on each page change. onMeasure and onDraw
 * both read the page count from the adapter each time, so no count is stored.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A row of dots, one for each page of a ViewPager, the current page's dot filled
 */
public class CircleIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int current;

    public CircleIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp scaled by density; for example, at density 2 the radius is 6px, the gap
        // 12px and the stroke 2px.
        radius = 3 * density;
        spacing = 6 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // The width depends on the page count, so onMeasure has to run again once a pager is
        // attached.
        requestLayout();
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        invalidate();
    }

    private int getCount() {
        // No pager, or no adapter, counts as zero pages; the view then measures to its padding
        // alone and draws nothing.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // For example, 3 pages at density 2 give 3*12 for the circles plus 2*12 for the gaps, so
        // 60px plus padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        // Two stroke widths are added to the diameter to leave room for the outline; at density 2
        // that is 12 + 4 = 16px plus padding.
        int height = (int) (2 * radius + 2 * strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Each step moves by one diameter plus one gap. Vertically, the circles are centred in
            // the full height without regard to padding.
            float cx = getPaddingLeft() + radius + i * (2 * radius + spacing);
            canvas.drawCircle(cx, cy, radius, i == current ? fillPaint : strokePaint);
        }
    }
}
