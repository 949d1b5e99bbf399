package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

/**
 * A button that runs an app action (one of the GeneralActionBus actions, e.g. "show_player",
 * "open_left_menu", "show_home", "show_paywall") or, without one, opens its target.
 * parameters:
 * L - action: the action to post
 * L - button_text ("string:&lt;key&gt;" for a localised one), button_text_color, button_text_size,
 *     button_background
 * L - target: what a click opens when there is no action
 */
public class ActionView extends UIComponent {

    public static final String TYPENAME = "action";

    private final String action;

    public ActionView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        action = getUIAttributeStringValue("action", null);
    }

    @Override
    protected View generateView() {
        android.widget.TextView button = new android.widget.TextView(getContext());
        button.setText(getUIAttributeStringValue("button_text", getUIAttributeStringValue("text", "")));
        button.setTextColor(getColorUIAttribute("button_text_color", Color.WHITE));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getUIAttributeIntValue("button_text_size", 14));
        button.setBackgroundColor(getColorUIAttribute("button_background", Color.DKGRAY));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    GeneralActionBus.getInstance().post(action);
                } else {
                    openTarget();
                }
            }
        });
        return button;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
