/*
 * Renders a banner card with a title, subtitle, icon, button and background image, all driven by
 * attributes. generateView sets text through formatText, then chains RelativeLayout rules so the
 * title, subtitle, icon and button position relative to one another and the parent. Images are
 * loaded with Glide. A click anywhere on the card calls openTarget. Any alignment value other than
 * the two recognised ones falls into the else branch.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

public class RichPreview extends UIComponent {

    public static final String TYPENAME = "rich_preview";

    public static final String HORIZONTAL_ALIGN_LEFT = "left";
    public static final String HORIZONTAL_ALIGN_RIGHT = "right";

    public static final String VERTICAL_ALIGN_TOP = "top";
    public static final String VERTICAL_ALIGN_BOTTOM = "bottom";

    public RichPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_rich_preview, null);

        TextView title = view.findViewById(R.id.rich_preview_title);

        String titleText = getUIAttributeStringValue("title_text");
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // formatText hides the title when "title_text" is empty. The default size is 20 dp
        // converted to pixels, because formatText applies sizes in pixels.
        formatText(title, titleText,
                getUIAttributePixelValue("title_text_size", Util.convertDpToPixel(20)),
                getColorUIAttribute("title_text_color", Color.WHITE));

        TextView subtitle = view.findViewById(R.id.rich_preview_subtitle);

        String subtitleText = getUIAttributeStringValue("subtitle_text");
        RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitle.getLayoutParams();
        formatText(subtitle, subtitleText,
                getUIAttributePixelValue("subtitle_text_size", Util.convertDpToPixel(14)),
                getColorUIAttribute("subtitle_text_color", Color.WHITE));

        // Any value other than "top" counts as bottom. Bottom pins the subtitle to the parent's
        // bottom and stacks the title above it, while top pins the title and puts the subtitle
        // below it.
        String titleVerticalAlign = getUIAttributeStringValue("title_vertical_align", VERTICAL_ALIGN_TOP);
        if (titleVerticalAlign.equals(VERTICAL_ALIGN_TOP)) {
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            subtitleParams.addRule(RelativeLayout.BELOW, title.getId());
        }
        else {
            subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleParams.addRule(RelativeLayout.ABOVE, subtitle.getId());
        }

        // Both texts share one gravity, and any value other than "left" aligns them right.
        String titleHorizontalAlign = getUIAttributeStringValue("title_horizontal_align", HORIZONTAL_ALIGN_LEFT);
        if (titleHorizontalAlign.equals(HORIZONTAL_ALIGN_LEFT)) {
            title.setGravity(Gravity.LEFT);
            subtitle.setGravity(Gravity.LEFT);
        }
        else {
            title.setGravity(Gravity.RIGHT);
            subtitle.setGravity(Gravity.RIGHT);
        }

        android.widget.ImageView backgroundImage = view.findViewById(R.id.rich_preview_background);

        String url = getUIAttributeStringValue("background_image");
        // The background image is loaded from "background_image" through GlideManager, like the
        // icon below.
        GlideManager.getGlide(getContext(), url).into(backgroundImage);

        android.widget.ImageView icon = view.findViewById(R.id.rich_preview_icon);

        String iconHorizontalAlgin = getUIAttributeStringValue("icon_horizontal_align", HORIZONTAL_ALIGN_LEFT);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // The title is placed on the icon's side opposite the edge, so the two never overlap. The
        // icon gets a double-padding margin from the parent edge.
        if (iconHorizontalAlgin.equals(HORIZONTAL_ALIGN_LEFT)) {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            iconParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_double);
        }
        else {
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleParams.addRule(RelativeLayout.LEFT_OF, icon.getId());
            iconParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_double);
        }

        String iconUrl = getUIAttributeStringValue("icon");
        // With no icon url, the icon is hidden, though its position rules have already been set.
        if (StringUtil.isStringEmpty(iconUrl)) {
            icon.setVisibility(View.GONE);
        }
        else {
            icon.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), iconUrl).into(icon);
        }

        TextView button = view.findViewById(R.id.rich_preview_button);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();

        String buttonText = getUIAttributeStringValue("button_text");
        // The button text defaults to black at 14 dp and is hidden when "button_text" is empty.
        formatText(button, buttonText,
                getUIAttributePixelValue("button_text_size", Util.convertDpToPixel(14)),
                getColorUIAttribute("button_text_color", Color.BLACK));

        String buttonAlign = getUIAttributeStringValue("button_horizontal_align", HORIZONTAL_ALIGN_RIGHT);
        // The button defaults to the right, and only an exact "left" moves it.
        if (buttonAlign.equals(HORIZONTAL_ALIGN_LEFT)) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        int buttonBackground = getColorUIAttribute("button_background", Color.WHITE);

        // SRC_ATOP tints the existing background drawable with the chosen color. The drawable's
        // shape is kept because only its painted pixels are recolored.
        button.getBackground().setColorFilter(buttonBackground, PorterDuff.Mode.SRC_ATOP);

        // The listener is on the root view, so a tap anywhere on the card opens the target.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTarget();
            }
        });

        return view;
    }

    private void formatText(TextView view, String titleText,
                            int size, int color) {
        // An empty text hides the view entirely. Otherwise the size is applied as raw pixels,
        // matching the pixel values passed in.
        if (StringUtil.isStringEmpty(titleText)) {
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
            view.setText(titleText);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected String getDefaultHeight() {
        return "200";
    }

}
