/*
 * Donation poster that is built only when the station has a donate URL or the target_url attribute
 * is set. It stacks an optional background image with adjustable opacity, an icon, a message and
 * one of two button styles chosen by ctl_type. The chosen button opens target_url in the system
 * browser and falls back to the station's donate URL. The poster height comes from the screen
 * width, and the container always adds half a button height below it. clean detaches the button
 * listeners and unsubscribes the subscription when one is set.
 */
package com.fenvitor.player.library.ui.engine.views.posters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.player.library.utils.StringUtil;

import rx.Subscription;

/**
 * Donate view
 */
public class DonateView extends UIComponent implements PagerView.ExtraBottomView {
    public static final String TYPENAME = "donate";
    private static final String TYPE_BUTTON = "button";
    private static final String TYPE_BUTTON_BIG = "button_big";

    private Subscription subscription;
    private String ctlType;

    private ImageView poster;
    private ImageView logo;
    private TextView name;
    private TextView button;
    private ConstraintLayout buttonBig;
    private ImageView buttonBigIcon;
    private TextView buttonBigTitle;

    public DonateView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // Defaults to the big button. Any other value than the two constants leaves both buttons
        // hidden.
        ctlType = getUIAttributeStringValue("ctl_type", TYPE_BUTTON_BIG);
    }

    @Override
    protected View generateView() {
        View view = null;
        // Both sources are checked with isStringEmpty, so a view is produced when either one is
        // non-empty; otherwise null is returned.
        if (StringUtil.isStringEmpty(getStation().getDonateUrl())
                && StringUtil.isStringEmpty(getUIAttributeStringValue("target_url"))) {
            //no url, no view
        } else {

            view = getLayoutInflater().inflate(R.layout.an_donate_view, null);
            //find views
            int buttonWidth = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));

            poster = view.findViewById(R.id.poster);
            if (!StringUtil.isStringEmpty(getUIAttributeStringValue("background_image_url"))) {
                GlideManager.getGlide(getContext(), getUIAttributeStringValue("background_image_url")).into(poster);
            }
            // background_opacity is a percentage scaled to the 0–255 alpha range. The default 100
            // gives 255, and 50 gives 50 × 255 / 100 = 127 by integer division. No clamping is
            // done here.
            poster.setImageAlpha(getUIAttributeIntValue("background_opacity", 100) * 255 / 100);

            logo = view.findViewById(R.id.logo);
            if (!StringUtil.isStringEmpty(getUIAttributeStringValue("icon_image_url"))) {
                GlideManager.getGlide(getContext(), getUIAttributeStringValue("icon_image_url")).into(logo);
            } else {
                // Without an icon URL, the layout's own logo drawable is kept and tinted with
                // text_color, the same color used for the message.
                logo.setColorFilter(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));
            }

            name = view.findViewById(R.id.name);
            // message_text falls back to a localized "support the station" string.
            name.setText(getUIAttributeStringValue("message_text", StringsManager.getInstance().getString(R.string.an_support_the_station)));
            name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));

            button = view.findViewById(R.id.button);
            button.setVisibility(View.GONE);
            button.setMinWidth(buttonWidth);
            button.setMinimumWidth(buttonWidth);

            buttonBig = view.findViewById(R.id.button_big);
            buttonBig.setVisibility(View.GONE);
            buttonBig.setMinimumWidth(buttonWidth);
            buttonBig.setMinWidth(buttonWidth);

            //set colors/text
            if (ctlType.equals(TYPE_BUTTON)) {
                button.setVisibility(View.VISIBLE);
                // Button text falls back to a localized donate string, the same default used by
                // the big button.
                button.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_donate)));
                Util.setPosterButtonColors(getContext(), button,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
                button.setOnClickListener((v) -> {
                    // The URL is resolved at click time. target_url wins, and the station's donate
                    // URL is the default.
                    Actions.invokeSystemBrowser(getContext(), getUIAttributeStringValue("target_url", getStation().getDonateUrl()));
                });
            }
            if (ctlType.equals(TYPE_BUTTON_BIG)) {
                buttonBig.setVisibility(View.VISIBLE);

                // The big-button children are looked up only when that style is chosen.
                // buttonBigIcon is found but not changed here.
                buttonBigIcon = view.findViewById(R.id.big_ctl_icon);
                buttonBigTitle = view.findViewById(R.id.big_ctl_title);

                buttonBigTitle.setText(getUIAttributeStringValue("button_text", StringsManager.getInstance().getString(R.string.an_donate)));
                Util.setPosterButtonColors(getContext(), buttonBig,
                        getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                        getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
                buttonBig.setOnClickListener((v) -> {
                    Actions.invokeSystemBrowser(getContext(), getUIAttributeStringValue("target_url", getStation().getDonateUrl()));
                });

            }

            //set poster size
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Height is 9/16 of the display width, or 6/16 for "medium". For example, 1080 px
            // gives 607, or 405 for medium.
            int size = 9;
            if (getUIAttributeStringValue("size", "big").equals("medium")) {
                size = 6;
            }

            int posterHeight = metrics.widthPixels * size / 16;
            Util.setLayoutParamsHeightPixel(poster, posterHeight);
            // Half a button height is always added, whatever ctlType is, to match the extra bottom
            // space reported to PagerView.
            Util.setLayoutParamsHeightPixel(view, getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) / 2 + posterHeight);
        }

        return view;
    }

    @Override
    public void clean() {
        // The parent cleanup runs first, then local listeners are removed. button is also nulled
        // so a second clean skips it.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }
        if( buttonBig != null) {
            buttonBig.setOnClickListener(null);
        }
    }

    @Override
    public boolean needExtraBottom() {
        // True when the station's donate URL is non-null (even if empty) or target_url is
        // non-empty.
        return getStation().getDonateUrl() != null || !StringUtil.isStringEmpty(getUIAttributeStringValue("target_url"));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
