/*
 * Builds an Android LinearLayout from a list of child components. The constructor reads the
 * orientation and creates the children once. generateView later asks each child for its view and
 * stacks those views in the chosen direction. getChildren hands out that same list, so the
 * component tree and the laid-out views come from one source.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.List;

/**
 * Lays its children out in a row or a column; children may share the space by weight ("1w").
 * parameters:
 * L - children: the child components
 * L - orientation: "vertical" (default) or "horizontal"
 */
public class LinearView extends UIComponent {

    public static final String TYPENAME = "linear";

    private static final String HORIZONTAL = "horizontal";

    private final List<UIComponent> children;
    private final boolean horizontal;

    public LinearView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // Only "horizontal", in any letter case, picks a row. A missing value (null) or any other
        // text falls back to a column, because equalsIgnoreCase(null) is false.
        horizontal = HORIZONTAL.equalsIgnoreCase(getUIAttributeStringValue("orientation", null));
        children = ViewUtil.createChildren(this, "children");
    }

    @Override
    protected View generateView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (UIComponent child : children) {
            View childView = child.getView();
            // A child that yields no view is skipped rather than added, so it takes no slot in the
            // layout.
            if (childView != null) {
                linearLayout.addView(childView);
            }
        }
        return linearLayout;
    }

    @Override
    public List<UIComponent> getChildren() {
        // This is the list built in the constructor, not a copy.
        return children;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
