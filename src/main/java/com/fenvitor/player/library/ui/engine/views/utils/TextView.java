/*
 * Renders a text attribute as an Android TextView styled from the component's attributes. It
 * becomes clickable only when a target is configured. The text is read once in the constructor and
 * used both in the view and as the component's title. Size, colour, weight and alignment are read
 * each time generateView builds the view.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * A text; a click opens its target.
 * parameters:
 * L - text ("string:&lt;key&gt;" for a localised one)
 * L - text_size (dp, default 14), text_color (default black), bold, align (left, center, right)
 * L - target: what a click opens
 */
public class TextView extends UIComponent {

    public static final String TYPENAME = "text";

    private final String text;

    public TextView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // A missing text attribute defaults to an empty string.
        text = getUIAttributeStringValue("text", "");
    }

    @Override
    protected View generateView() {
        android.widget.TextView textView = new android.widget.TextView(getContext());
        textView.setText(text);
        // Applied in density-independent pixels, so the default 14 scales with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getUIAttributeIntValue("text_size", 14));
        textView.setTextColor(getColorUIAttribute("text_color", Color.BLACK));
        if (getUIAttributeBooleanValue("bold", false)) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        // Horizontal alignment comes from gravityOf and is always combined with vertical centring.
        // For example, "center" gives CENTER_HORIZONTAL | CENTER_VERTICAL.
        textView.setGravity(gravityOf(getUIAttributeStringValue("align", "left")) | Gravity.CENTER_VERTICAL);
        // With no target no listener is set, so the text does not react to clicks.
        if (getUIAttributeUIObjectValue("target", null) != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget();
                }
            });
        }
        return textView;
    }

    /**
     * Matching ignores case. Any value other than center or right, including null, maps to START.
     * "right" maps to END, which follows the layout direction.
     */
    static int gravityOf(String align) {
        if ("center".equalsIgnoreCase(align)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        if ("right".equalsIgnoreCase(align)) {
            return Gravity.END;
        }
        return Gravity.START;
    }

    @Override
    public String getTitle() {
        // The title is the same text the view shows.
        return text;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
