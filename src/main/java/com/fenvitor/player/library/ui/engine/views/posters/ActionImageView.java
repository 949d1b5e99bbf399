/*
 * Poster component that shows a background image with an optional call-to-action button. Its
 * attributes are read in the constructor. generateView returns null when there is no
 * background_image_url. The image height is a fraction of the screen width. When button text is
 * present, the container adds half a button height below the image, and needExtraBottom reports
 * that same condition to PagerView. ctl_type decides which of the two button styles is shown. If
 * the optional target attribute names a typename, tapping the whole poster opens that view.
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
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;

public class ActionImageView extends UIComponent implements PagerView.ExtraBottomView {
    public static final String TYPENAME = "action_image";
    private static final String TYPE_BUTTON = "button";
    private static final String TYPE_BUTTON_BIG = "button_big";

    private String backgroundImageUrl;
    private String buttonText;
    private String ctlType;

    private ImageView image;
    private TextView button;
    private ConstraintLayout buttonBig;
    private TextView buttonBigTitle;

    public ActionImageView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                           UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        backgroundImageUrl = getUIAttributeStringValue("background_image_url");
        // A null default means needExtraBottom and the button block both treat a missing attribute
        // as no button.
        buttonText = getUIAttributeStringValue("button_text", null);
        // Defaults to the big button. Any value other than the two constants leaves both buttons
        // hidden.
        ctlType = getUIAttributeStringValue("ctl_type", TYPE_BUTTON_BIG);
    }

    @Override
    protected View generateView() {
        View view = null;
        if (backgroundImageUrl == null) {
            //no image url - no view
        } else {
            view = getLayoutInflater().inflate(R.layout.an_action_image_view, null);
            // button_width overrides the dimension default and is applied as the minimum width of
            // both button styles.
            int buttonWidth = getUIAttributePixelValue("button_width", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));

            // The real display width is read so the image keeps a fixed width-to-height ratio.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Height is 9/16 of the width, or 6/16 for "medium". For a 1080 px wide display this
            // gives 607 (integer division of 607.5), or 405 for medium.
            int size = 9;
            if (getUIAttributeStringValue("size", "big").equals("medium")) {
                size = 6;
            }
            int imageHeight = metrics.widthPixels * size / 16;

            // The half-button extra uses the same condition as needExtraBottom, so the container
            // and the pager agree.
            Util.setLayoutParamsHeightPixel(view, imageHeight + (needExtraBottom() ? getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height) / 2 : 0));
            //find views
            image = view.findViewById(R.id.image);
            GlideManager.getGlide(getContext(), backgroundImageUrl).into(image);
            Util.setLayoutParamsHeightPixel(image, imageHeight);

            button = view.findViewById(R.id.button);
            button.setMinimumWidth(buttonWidth);
            button.setMinWidth(buttonWidth);
            // Both styles start hidden; only the one matching ctlType is shown below.
            button.setVisibility(View.GONE);

            buttonBig = view.findViewById(R.id.button_big);
            buttonBig.setMinimumWidth(buttonWidth);
            buttonBig.setMinWidth(buttonWidth);
            buttonBigTitle = view.findViewById(R.id.big_ctl_title);
            buttonBig.setVisibility(View.GONE);

            //draw button only if we have text
            if (!StringUtil.isStringEmpty(buttonText)) {
                if (ctlType.equals(TYPE_BUTTON)) {
                    button.setVisibility(View.VISIBLE);
                    // Reads button_text again, which gives the same value stored in buttonText.
                    button.setText(getUIAttributeStringValue("button_text", null));
                    Util.setPosterButtonColors(getContext(), button,
                            getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                            getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
                }
                if (ctlType.equals(TYPE_BUTTON_BIG)) {
                    buttonBigTitle.setText(buttonText);
                    buttonBig.setVisibility(View.VISIBLE);
                    Util.setPosterButtonColors(getContext(), buttonBig,
                            getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                            getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));
                }
            }

            // The target attribute's value is cast to UIObject. The click listener goes on the
            // whole view and is attached only when the target has a typename attribute.
            UIObject target = getUIAttribute("target") != null ? (UIObject) getUIAttribute("target").getValue() : null;
            if (target != null && target.getAttribute("typename") != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openView(target);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public boolean needExtraBottom() {
        // True exactly when button_text is non-empty, matching the condition that shows a button
        // and adds the extra height.
        return !StringUtil.isStringEmpty(buttonText);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }


}
