/*
 * Builds a station banner whose poster height follows the screen width, with an optional logo,
 * name and call-to-listen control. generateView inflates and sizes every child and hides all three
 * call controls. onViewCreated then looks up the current station, and update loads its images and
 * shows the name if configured. update also shows at most one call control, picked by ctlType, but
 * only when CTLManager has a phone number for the station. needExtraBottom answers the pager from
 * the same phone lookup, and generateView uses it to make the root taller. clean detaches the call
 * controls' listeners.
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
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import rx.Subscription;

public class PosterView extends UIComponent implements PagerView.ExtraBottomView {
    /**
     * Accepted ctl_type values: "none" hides every call control, and each of the other three shows
     * the one matching control in update.
     */
    private static final String CTL_TYPE_BUTTON = "button";
    private static final String CTL_TYPE_NONE = "none";
    private static final String CTL_TYPE_BUTTON_BIG = "button_big";
    private static final String CTL_TYPE_ICON = "icon";

    public static final String TYPENAME = "poster";

    private Subscription subscription;

    private TextView name;
    private ImageView poster;
    private View logoHolder;
    private ImageView logo;
    private TextView button;
    private ImageView icon;
    private ConstraintLayout buttonBig;
    private ImageView buttonBigIcon;
    private TextView buttonBigTitle;

    /**
     * Read once in the constructor with "button_big" as the default, and compared against the
     * CTL_TYPE constants in update.
     */
    private String ctlType;

    public PosterView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        ctlType = getUIAttributeStringValue("ctl_type", CTL_TYPE_BUTTON_BIG);
    }

    @Override
    protected View generateView() {

        View view = getLayoutInflater().inflate(R.layout.an_poster_view, null);
        int buttonHeight = getUIAttributePixelValue("button_height",
                getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));

        int buttonWidth = getUIAttributePixelValue("button_width",
                getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_width));

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // hs is the height part of a 16-wide ratio: "big" (the default) gives 16:9 and "medium"
        // gives 16:6. For a 1080 px wide screen that is 1080*9/16 = 607 (integer division drops
        // .5), or 1080*6/16 = 405.
        int hs = 9;
        if (getUIAttributeStringValue("size", "big").equals("medium"))
            hs = 6;
        int posterHeight = metrics.widthPixels * hs / 16;

        // The root is taller than the poster by half the button height when a call control is
        // expected, e.g. 607 + 48/2 = 631 for a 48 px button. Otherwise the root is exactly the
        // poster height.
        Util.setLayoutParamsHeightPixel(view, posterHeight + (needExtraBottom() ? buttonHeight / 2 : 0));

        poster = view.findViewById(R.id.poster);
        // poster_opacity is a percentage turned into a 0–255 alpha: the default 40 gives
        // 40*255/100 = 102, and 100 gives 255.
        poster.setImageAlpha(getUIAttributeIntValue("poster_opacity", 40) * 255 / 100);
        Util.setLayoutParamsHeightPixel(poster, posterHeight);

        logo = view.findViewById(R.id.logo);
        logoHolder = view.findViewById(R.id.logo_holder);

        // The logo holder is a square with a side of half the poster height, e.g. 303 px for a 607
        // px poster.
        Util.setLayoutParamsHeightPixel(logoHolder, posterHeight / 2);
        Util.setLayoutParamsWidthPixel(logoHolder, posterHeight / 2);

        name = view.findViewById(R.id.name);
        name.setTextColor(getColorUIAttribute("text_color", getColor(R.color.an_poster_text_color)));

        // All three call controls start GONE, and update makes at most one of them visible.
        button = (TextView) view.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        button.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        button.setMinWidth(buttonWidth);
        button.setMinimumWidth(buttonWidth);
        button.getLayoutParams().height = buttonHeight;

        Util.setPosterButtonColors(getContext(), button,
                getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));


        buttonBig = (ConstraintLayout) view.findViewById(R.id.button_big);
        buttonBigIcon = view.findViewById(R.id.big_ctl_icon);
        buttonBigTitle = view.findViewById(R.id.big_ctl_title);
        buttonBigTitle.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
        buttonBig.setMinimumWidth(buttonWidth);
        buttonBig.setMinWidth(buttonWidth);
        buttonBig.setVisibility(View.GONE);

        Util.setPosterButtonColors(getContext(), buttonBig,
                getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));

        icon = view.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        Util.setPosterButtonColors(getContext(), icon,
                getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)),
                getColorUIAttribute("accent_text_color", getColor(R.color.an_accent_text)));


        // The whole banner is clickable only when the target object exists and has a typename.
        // Otherwise no listener is set.
        final UIObject target = getUIAttributeUIObjectValue("target", null);

        if (target != null && target.getAttribute("typename") != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openView(target);
                }
            });
        }

        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // update reads the station's images and id straight away, so the station id must resolve
        // to a station here.
        update(StationManager.getInstance().getStation(getStationId()));
    }

    private void update(final Station station) {
        //show image
        if (station.getImages() != null && station.getImages().getPoster() != null) {
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(station.getImages().getPoster()))
                    .into(poster);
        }

        //show logo
        String url = null;
        // The logo falls back to the poster URL when the station has no logo. It is shown only if
        // show_logo is true. INVISIBLE keeps the holder's space in the layout.
        if (station.getImages() != null) {
            url = station.getImages().getLogo();
            if (url == null)
                url = station.getImages().getPoster();
        }

        if (url != null && getUIAttributeBooleanValue("show_logo", false)) {
            logoHolder.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(url)).into(logo);
        } else {
            logoHolder.setVisibility(View.INVISIBLE);
        }

        //check if has CTL

        String phone = CTLManager.getInstance().getPhone(station.getId());


        // A null or empty phone shows no control. ctlType can equal only one constant, so the
        // three independent ifs below show at most one control. Each listener captures this
        // station for the call.
        if (!StringUtil.isStringEmpty(phone) && !ctlType.equals(CTL_TYPE_NONE)) {

            if (ctlType.equals(CTL_TYPE_BUTTON)) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), station);
                    }
                });

                button.setVisibility(View.VISIBLE);
            }

            if (ctlType.equals(CTL_TYPE_BUTTON_BIG)) {
                buttonBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), station);
                    }
                });

                buttonBig.setVisibility(View.VISIBLE);
            }

            if (ctlType.equals(CTL_TYPE_ICON)) {
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CTLManager.getInstance().call(getContext(), getFragmentManager(), station);
                    }
                });

                icon.setVisibility(View.VISIBLE);
            }
        }

        //show name
        if (getUIAttributeBooleanValue("show_name", false)) {
            // When show_name is false the name is made INVISIBLE rather than GONE, so its space
            // stays reserved.
            name.setText(station.getName());
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clean() {
        // Clearing the listeners drops the anonymous classes that hold this component and the
        // station. The fields are then nulled, so later code must not touch these controls.
        super.clean();

        if (subscription != null)
            subscription.unsubscribe();

        if (icon != null) {
            icon.setOnClickListener(null);
            icon = null;
        }

        if (button != null) {
            button.setOnClickListener(null);
            button = null;
        }

        if (buttonBig != null) {
            buttonBig.setOnClickListener(null);
            buttonBig = null;
        }
    }

    @Override
    public boolean needExtraBottom() {
        // This reads ctl_type again with its own default instead of using the ctlType field, and
        // it runs while generateView sizes the root.
        String phone = CTLManager.getInstance().getPhone(getStationId());


        return !StringUtil.isStringEmpty(phone) &&
                !getUIAttributeStringValue("ctl_type", CTL_TYPE_BUTTON).equals(CTL_TYPE_NONE);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
