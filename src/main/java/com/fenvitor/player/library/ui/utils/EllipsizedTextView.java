package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A text view that ends text too long for its lines with an ellipsis, over as many lines as its
 * height holds (a plain TextView ellipsizes only a single line reliably)
 */
public class EllipsizedTextView extends AppCompatTextView {

    public EllipsizedTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            int lines = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / lineHeight);
            if (getMaxLines() != lines) {
                setMaxLines(lines);
            }
        }
    }
}
