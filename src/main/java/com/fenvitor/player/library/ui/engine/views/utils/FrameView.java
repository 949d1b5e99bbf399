/*
 * Stacks the views of the components built from "children" in one FrameLayout in list order, so
 * later children are drawn over earlier ones. When a target object is set, a click anywhere on the
 * frame opens that target.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.List;

/**
 * Stacks its children on top of each other, the first at the bottom; a click opens its target.
 * parameters:
 * L - children: the child components
 * L - target: what a click opens
 */
public class FrameView extends UIComponent {

    public static final String TYPENAME = "frame";

    private final List<UIComponent> children;

    public FrameView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        children = ViewUtil.createChildren(this, "children");
    }

    @Override
    protected View generateView() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        for (UIComponent child : children) {
            View childView = child.getView();
            // A child with no view is skipped but stays in getChildren.
            if (childView != null) {
                frameLayout.addView(childView);
            }
        }
        // A click listener is set only when a target object is present; without one the frame sets
        // none.
        if (getUIAttributeUIObjectValue("target", null) != null) {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget();
                }
            });
        }
        return frameLayout;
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
