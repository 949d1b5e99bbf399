/*
 * Lays the views of the components built from "children" side by side in a horizontal LinearLayout
 * inside a HorizontalScrollView, so a row wider than the carousel scrolls sideways. A child that
 * gives no view is left out of the row, but it stays in the list that getChildren returns.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.List;

/**
 * A row of its children that scrolls sideways; each child sets its own width (e.g. "40%" of the
 * carousel).
 * parameters:
 * L - children: the child components
 */
public class CarouselView extends UIComponent {

    public static final String TYPENAME = "carousel";

    private final List<UIComponent> children;

    public CarouselView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        children = ViewUtil.createChildren(this, "children");
    }

    @Override
    protected View generateView() {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        // The row scrolls without a visible scroll bar.
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the scroll view's width, which is what makes
        // it scroll.
        scrollView.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (UIComponent child : children) {
            View childView = child.getView();
            // A child with no view adds nothing to the row.
            if (childView != null) {
                row.addView(childView);
            }
        }
        return scrollView;
    }

    @Override
    public List<UIComponent> getChildren() {
        return children;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
