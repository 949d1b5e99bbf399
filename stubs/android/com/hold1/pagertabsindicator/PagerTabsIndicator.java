// Stand-in for PagerTabsIndicator's com.hold1.pagertabsindicator.PagerTabsIndicator: a scrolling
// strip of tabs bound to a ViewPager. Its tabs are the adapter's page titles; the current page's
// tab is highlighted and underlined, and a click on a tab selects its page.
package com.hold1.pagertabsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library also offers icon and custom tab views and reads its look from XML attributes. This
 * stub shows only text tabs from the page titles, and its constructor reads no custom attributes,
 * so colours come only from the setters.
 */
public class PagerTabsIndicator extends HorizontalScrollView {

    private static final float UNSELECTED_TEXT_ALPHA = 0.6f;

    private final LinearLayout tabStrip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int textColor = Color.DKGRAY;
    private int indicatorColor = Color.rgb(0x21, 0x96, 0xF3);
    private int dividerColor = Color.argb(0x33, 0, 0, 0);
    private int indicatorBgColor = Color.argb(0x22, 0, 0, 0);

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public PagerTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the tabs to the pager's adapter and current page; null unbinds them.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = pager;
        adapter = pager != null ? pager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        refresh();
    }

    public PagerTabsIndicator setTextColor(int color) {
        textColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorColor(int color) {
        indicatorColor = color;
        return this;
    }

    public PagerTabsIndicator setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorBgColor(int color) {
        indicatorBgColor = color;
        return this;
    }

    /**
     * Builds the tabs again from the adapter's pages, with the current colours.
     */
    public void refresh() {
        tabStrip.removeAllViews();
        int count = adapter != null ? adapter.getCount() : 0;
        int padding = (int) (12 * density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        select(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void select(int position) {
        currentPage = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? textColor
                    : Color.argb((int) (Color.alpha(textColor) * UNSELECTED_TEXT_ALPHA),
                    Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        }
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // a thin line under all tabs, and the current tab's thick underline on it
        paint.setColor(indicatorBgColor);
        canvas.drawRect(0, height - density, Math.max(getWidth(), tabStrip.getWidth()), height, paint);
        paint.setColor(dividerColor);
        for (int i = 1; i < tabStrip.getChildCount(); i++) {
            float x = tabStrip.getChildAt(i).getLeft();
            canvas.drawRect(x - density / 2, height / 4f, x + density / 2, height * 3 / 4f, paint);
        }
        View tab = tabStrip.getChildAt(currentPage);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
        }
    }
}
