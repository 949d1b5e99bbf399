/*
 * Shows the image at the "icon" URL in an ImageView, loaded by Glide and scaled to fit inside the
 * view with its aspect ratio kept. The view is tinted when "icon_color" is set and opens its
 * target on click when one is set.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * An icon loaded from a URL, fitted inside its size; a click opens its target.
 * parameters:
 * L - icon: the image URL
 * L - icon_color: a tint, when set
 * L - target: what a click opens
 */
public class IconView extends UIComponent {

    public static final String TYPENAME = "icon";

    private final String iconUrl;

    public IconView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // The URL is read once, at construction.
        iconUrl = getUIAttributeStringValue("icon", null);
    }

    @Override
    protected View generateView() {
        android.widget.ImageView imageView = new android.widget.ImageView(getContext());
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        // Lets the view take the image's aspect ratio when one of its sides wraps content.
        imageView.setAdjustViewBounds(true);
        Integer color = getUIAttributeColorValue("icon_color");
        if (color != null) {
            // SRC_ATOP paints the colour over the image's opaque pixels only, so the icon keeps
            // its shape.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // Without a URL the view stays empty, though it can still be tinted and clicked.
        if (iconUrl != null) {
            Glide.with(getContext()).load(iconUrl).into(imageView);
        }
        // A click listener is set only when a target object is present.
        if (getUIAttributeUIObjectValue("target", null) != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget();
                }
            });
        }
        return imageView;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
