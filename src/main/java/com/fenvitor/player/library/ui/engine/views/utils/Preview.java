/*
 * Base class for sections made of a header and a content area, where subclasses supply the layouts
 * and the behaviour. generateView, which is final, inflates getViewId and configures the header
 * from attributes. It then resolves the content text color and colors the divider and content
 * background. onViewCreated then calls the subclass's prepareView. A header click is routed to
 * onHeaderClicked. Many colors fall back through a chain of attributes, so a single "text_color"
 * can style the whole section.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

public abstract class Preview extends UIComponent {

    public Preview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    protected final View generateView() {
        View view = getLayoutInflater().inflate(getViewId(), null);
        prepareHeaderView(view);
        // The lookup order is "content_text_color", then "text_color", then the resource default.
        // The result is ready before prepareView runs.
        contentTextColor = getColorUIAttribute("content_text_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color)));
        setExtraBackGroundColors(view);
        return view;
    }

    protected void onViewCreated() {
        super.onViewCreated();
        // prepareView receives the view created by generateView, after the header and colors are
        // already set up.
        prepareView(view);
    }

    protected abstract void prepareView(View view);

    protected abstract int getContentViewId();
    protected abstract int getViewId();

    private View headerView;
    private int contentTextColor;
    private TextView title;

    private void prepareHeaderView(View view) {
        headerView = view.findViewById(R.id.header);
        
        // Each side falls back to "header_padding", which in turn falls back to the double-margin
        // dimension. Setting only "header_padding_top", for example, changes the top and keeps the
        // other three sides.
        final int headerPadding = getUIAttributePixelValue("header_padding", getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double));
        final int headerPaddingLeft = getUIAttributePixelValue("header_padding_left", headerPadding);
        final int headerPaddingRight = getUIAttributePixelValue("header_padding_right", headerPadding);
        final int headerPaddingTop = getUIAttributePixelValue("header_padding_top", headerPadding);
        final int headerPaddingBottom = getUIAttributePixelValue("header_padding_bottom", headerPadding);

        final boolean hideHeader = getUIAttributeBooleanValue("hide_header", getDefaultHideHeader());
        // A hidden header is never assigned a title view, so setTitle later does nothing.
        if (hideHeader) {
            headerView.setClickable(false);
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setPadding(headerPaddingLeft,headerPaddingTop,headerPaddingRight,headerPaddingBottom);

            headerView.setBackgroundColor(getColorUIAttribute("header_background", getDefaultHeaderBackground()));

            // The lookup order is "header_text_color", then "text_color", then the resource
            // default. The same color is used for the title and the "see all" label.
            final int textColor = getColorUIAttribute("header_text_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_header_text_color)));
            // The title size is interpreted in dp and defaults to 20.
            final int textSize = getUIAttributeIntValue("title_text_size", 20);

            title = (TextView) view.findViewById(R.id.title);
            title.setTextColor(textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            title.setText( getTitle() );


            final boolean hideSeeAll = getUIAttributeBooleanValue("hide_see_all", false);
            if (hideSeeAll) {
                view.findViewById(R.id.all).setVisibility(View.GONE);
            } else {
                TextView all = (TextView) view.findViewById(R.id.all);
                all.setTextColor(textColor);
                Util.setText(view, R.id.all, StringsManager.getInstance().getString(R.string.an_see_all));
            }

            // The header is clickable by default. Disabling it also turns off clickability that
            // the layout may have set.
            final boolean headerClickable = getUIAttributeBooleanValue("header_clickable", true);
            if (headerClickable) {
                clickListener = new HeaderClickListener();
                headerView.setOnClickListener(clickListener);
            } else {
                headerView.setClickable(false);
            }
        }
    }

    public class HeaderClickListener implements View.OnClickListener {
        public void onClick(View view) {
            onHeaderClicked();
        }
    }

    protected abstract void onHeaderClicked();

    public boolean getDefaultHideHeader() {
        return false;
    }

    private HeaderClickListener clickListener;

    /**
     * The divider color starts from the resource. Each text-color attribute that is present
     * replaces it with that color at opacity 10, and "header_text_color" wins because it is
     * checked last. An explicit "header_delimiter_color" overrides both.
     */
    protected void setExtraBackGroundColors(View view) {
        int defaultColor = getColor(R.color.an_preview_header_divider);
        if (getUIAttribute("text_color")!=null) {
            defaultColor = Util.getColorWithOpacity(getColorUIAttribute("text_color", defaultColor), 10);
        }
        if (getUIAttribute("header_text_color")!=null) {
            defaultColor = Util.getColorWithOpacity(getColorUIAttribute("header_text_color", defaultColor), 10);
        }
        int color = getColorUIAttribute("header_delimiter_color", defaultColor);
        View divider = view.findViewById(R.id.header_divider);
        if (divider!=null) {
            divider.setBackgroundColor(color);
        }

        // The content background is applied only if the subclass layout contains the view with the
        // id from getContentViewId.
        View contentBackground = view.findViewById(getContentViewId());
        if (contentBackground != null) {
            Util.setBackground(contentBackground, getUIAttribute("content_background"));
        }
    }

    protected int getDefaultHeaderBackground() {
        return Color.WHITE;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    @Override
    public void clean() {
        super.clean();
        if (headerView!=null) {
            headerView.setOnClickListener(null);
            headerView = null;
        }
        clickListener=null;
    }

	@Override
	public int getContentHeight() {
        // When the base class reports a positive height, the header's current height is
        // subtracted. Otherwise the base value is returned unchanged.
        if (super.getContentHeight()>0) {
            return super.getContentHeight()-getView().findViewById(R.id.header).getHeight();
        }
		return super.getContentHeight();
	}

    @Override
    public void setTitle(final String title) {
        // The title view is null when the header is hidden, so the new text is silently dropped.
        if (this.title!=null) {
            this.title.setText(title);
        }
    }

}
