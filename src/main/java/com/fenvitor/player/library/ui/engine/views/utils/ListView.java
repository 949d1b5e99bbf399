/*
 * Builds a vertically scrolling column: a NestedScrollView wraps a vertical LinearLayout that
 * holds each child's view. isTopScrollable reports whether that scroll view is at its top. The
 * scroll view is kept in a field set by generateView, so the answer depends on whether a view has
 * been generated yet.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.List;

/**
 * A scrolling column of its children; by default it takes the whole height it is given.
 * parameters:
 * L - children: the child components
 */
public class ListView extends UIComponent {

    public static final String TYPENAME = "list";

    private final List<UIComponent> children;
    /**
     * Null until generateView runs, and replaced each time a new view is built.
     */
    private NestedScrollView scrollView;

    public ListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        children = ViewUtil.createChildren(this, "children");
    }

    @Override
    protected View generateView() {
        scrollView = new NestedScrollView(getContext());
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // The column matches the scroll view's width but wraps its own height. That lets it grow
        // taller than the viewport, which is what makes it scroll.
        scrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (UIComponent child : children) {
            View childView = child.getView();
            if (childView != null) {
                column.addView(childView);
            }
        }
        return scrollView;
    }

    @Override
    protected String getDefaultHeight() {
        // Makes the list take the full height it is given unless a height is set for it.
        return "100%";
    }

    @Override
    public boolean isTopScrollable() {
        // Before any view exists the list counts as at the top. After that only a scroll offset of
        // exactly 0 does: scrollY 0 gives true, 12 gives false.
        return scrollView == null || scrollView.getScrollY() == 0;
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
