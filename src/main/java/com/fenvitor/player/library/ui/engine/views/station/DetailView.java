/*
 * Wraps a detail UIComponent in a header bar with back button, title or logo, overlay and action
 * icons, placed inside a group component. The constructor inflates the layout, hands the detail a
 * reference to this wrapper, colours the header from the group's navigation attributes and adds
 * the detail's action view and content view. The back button works only when the group is a
 * DetailPresenter: it opens the drawer, clears the detail stack or pops one level. Other public
 * methods forward to the detail. clean() releases the detail and drops the group and view
 * references.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Common view that wraps up any content inside app bar with title and actions
 */

public class DetailView {
    private final static String TAG = DetailView.class.getSimpleName();

    /**
     * Image URL and click listener for one header icon built by setActionItems.
     */
    public static class ActionItem {
        String imageUrl;
        View.OnClickListener clickListener;

        public ActionItem(String imageUrl, View.OnClickListener clickListener) {
            this.imageUrl = imageUrl;
            this.clickListener = clickListener;
        }
    }

    private View detailView;
    private TextView detailTitle;
    private ImageView logo;
    private ImageView overlay;
    private ImageView backButton;
    private LinearLayout actions;
    private FrameLayout detailContainer;
    private UIComponent detail;
    private UIComponent group;
    /**
     * Read from the detail's "on_back_go_home" attribute; makes back clear the whole detail stack
     * instead of popping one level.
     */
    private boolean onBackGoHome;
    private View headerBg;
    /**
     * Kept as a field so icons added later by setActionItems get the same tint as the back button.
     */
    private int navTextColor;

    public DetailView(UIComponent group, UIComponent detail) {
        this.group = group;
        this.detail = detail;
        this.detailView = detail.getLayoutInflater().inflate(R.layout.an_master_detail_detail_view, null, false);
        this.detail.setDetailView(this);

        onBackGoHome = detail.getUIAttributeBooleanValue("on_back_go_home", false);
        detailTitle = (TextView) detailView.findViewById(R.id.title);
        logo = (ImageView) detailView.findViewById(R.id.logo);
        overlay = (ImageView) detailView.findViewById(R.id.overlay);
        backButton = (ImageView) detailView.findViewById(R.id.burger_menu);

        // detail menu usually shows back arrows, else it can show a close button
        if (detail.getUIAttributeBooleanValue("show_close_for_back", false)) {
            backButton.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            backButton.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        }

        // overriding the back/close buttons and showing the menu instead
        final boolean showMenuForBack = detail.getUIAttributeBooleanValue("show_menu_for_back", false);
        // Set after the back/close choice, so the menu icon overrides both.
        if (showMenuForBack) {
            backButton.setImageResource(R.drawable.ic_menu_white_24dp);
        }

        headerBg = detailView.findViewById(R.id.header_bg);
        actions = (LinearLayout) detailView.findViewById(R.id.actions);
        detailContainer = (FrameLayout) detailView.findViewById(R.id.detail);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of precedence: show_menu_for_back, then on_back_go_home, else pop one
                // level. If the group is not a DetailPresenter the click does nothing.
                if (group instanceof DetailPresenter) {
                    if (showMenuForBack) {
                        ((DetailPresenter) DetailView.this.group).openDrawer();
                    }else if (onBackGoHome) {
                        ((DetailPresenter) DetailView.this.group).clearDetailStack();
                    } else ((DetailPresenter) DetailView.this.group).popDetailStack();
                }
            }
        });

        // Defaults are black text on a white background when the group sets no navigation colours.
        navTextColor = group.getColorUIAttribute("navigation_text_color", Color.BLACK);
        int navBackColor = group.getColorUIAttribute("navigation_background", Color.WHITE);

        backButton.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);
        detailTitle.setTextColor(navTextColor);
        headerBg.setBackgroundColor(navBackColor);

        // The action view is optional; setActionItems later removes it along with any other icons.
        View actionView = detail.getActionView(navTextColor);
        if (actionView != null)
            actions.addView(actionView);
        detailTitle.setText(detail.getTitle());
        detailContainer.addView(detail.getView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // overlay and logo handling
        String logoUrl = detail.getUIAttributeStringValue("navigation_logo", group.getUIAttributeStringValue("navigation_logo", null));
        if (logoUrl != null) {
            logo.setVisibility(View.VISIBLE);
            detailTitle.setVisibility(View.GONE);
            GlideManager.getGlide(group.getContext(), logoUrl).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            detailTitle.setVisibility(View.VISIBLE);
        }
        // The overlay comes only from the group, never from the detail.
        String overlayUrl = group.getUIAttributeStringValue("navigation_overlay", null);
        if (overlayUrl != null) {
            overlay.setVisibility(View.VISIBLE);
            GlideManager.getGlide(group.getContext(), overlayUrl).into(overlay);
        } else {
            overlay.setVisibility(View.GONE);
        }
        // if on root layer - then we remove the toolbar as well
        if (detail.getUIAttributeBooleanValue("replace_root", false)) {
            // A root-replacing detail hides the whole header, overriding the visibility choices
            // made above.
            overlay.setVisibility(View.GONE);
            headerBg.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            actions.setVisibility(View.GONE);
            detailTitle.setVisibility(View.GONE);
        }
    }

    public boolean getHideBanner() {
        return detail.getHideBanner();
    }

    public boolean getHidePlayer() {
        return detail.getHidePlayer();
    }

    public View getView() {
        return detailView;
    }

    public void clean() {
        if (detail != null) {
            detail.clean();
            detail = null;
        }
        group = null;
        detailView = null;
    }

    public boolean onBackPressed() {
        return detail.onBackPressed();
    }

    public void setTitle(String title) {
        Log.d(TAG, "setTitle=" + title);
        detailTitle.setText(title);
    }

    public void setActionItems(List<ActionItem> actionItems) {
        // Replaces every current action, including the one added in the constructor; an empty list
        // leaves no icons.
        actions.removeAllViews();
        for (ActionItem item : actionItems) {
            ImageView imageView = new ImageView(detailView.getContext());
            // Each icon is square, with width and height both set to the action bar height
            // dimension.
            actions.addView(imageView,
                    detailView.getContext().getResources().getDimensionPixelSize(R.dimen.an_master_detail_action_bar_height),
                    detailView.getContext().getResources().getDimensionPixelSize(R.dimen.an_master_detail_action_bar_height));
            // fitCenter scales each icon to fit inside the square without cropping.
            GlideManager.getGlide(imageView.getContext(), item.imageUrl).apply(new RequestOptions().fitCenter()).into(imageView);
            imageView.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);
            imageView.setOnClickListener(item.clickListener);
        }
    }

    /**
     * Trigger that our custom contents are shown
     */
    public void onViewOpened() {
        // Null check because clean() may already have released the detail.
        if (detail != null) {
            detail.onViewOpened();
        }
    }

    /**
     * Expose internal detail object
     *
     * @return whatever UIObject is inside this wrapper
     */
    public UIComponent getDetail() {
        return detail;
    }

}
