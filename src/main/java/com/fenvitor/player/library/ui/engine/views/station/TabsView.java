/*
 * Builds a tab row over one content area from the "tabs" list. The constructor turns each entry
 * into a child component and works out its label. generateView creates the TabLayout, stacks every
 * child's view in a FrameLayout and shows only the first. Selecting a tab calls select, which
 * records the index, shows only that page and tells that child its view opened. Back presses and
 * top-scroll checks are passed to the selected child. children and names are filled together and
 * pages in the same loop order, so one index means the same tab in all three.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over one content area: each tab is a component, shown when its tab is selected.
 * parameters:
 * L - tabs: the components, each with "tab_name" (in the entry or its params; else the
 *     component's title) and an optional "tab_icon"
 * L - hide_tabs: hides the tab row (the first tab stays shown)
 * L - tabs_background, tab_color, tab_color_selected, indicator_color
 */
public class TabsView extends UIComponent {

    public static final String TYPENAME = "tabs_view";

    private static final String STRING_PREFIX = "string:";

    private final List<UIComponent> children = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    /**
     * Index of the shown tab, 0 until a tab is selected.
     */
    private int selected;

    public TabsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        List<UIObject> tabs = getUIAttributeUIObjectListValue("tabs", null);
        if (tabs != null) {
            for (Object entry : (List<?>) tabs) {
                // Entries that createChild cannot turn into a component are skipped, so tab
                // positions count only the kept entries.
                UIComponent child = ViewUtil.createChild(this, entry);
                if (child != null) {
                    UIObject tab = (UIObject) entry;
                    // Label lookup order: the entry's own tab_name, then its params' tab_name,
                    // then the child's title.
                    String name = tab.getAttributeStringValue("tab_name", null);
                    if (name == null && tab.getParams() != null) {
                        name = tab.getParams().getAttributeStringValue("tab_name", null);
                    }
                    if (name == null) {
                        name = child.getTitle();
                    }
                    // A prefixed label is looked up by the key after the prefix; for example
                    // "string:news" gives the string for "news".
                    if (name != null && name.startsWith(STRING_PREFIX)) {
                        name = StringsManager.getInstance().getString(name.substring(STRING_PREFIX.length()));
                    }
                    children.add(child);
                    // A missing label becomes an empty string, so names stays the same length as
                    // children.
                    names.add(name != null ? name : "");
                }
            }
        }
    }

    @Override
    protected View generateView() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        TabLayout tabLayout = new TabLayout(getContext());
        tabLayout.setBackgroundColor(getColorUIAttribute("tabs_background", Color.WHITE));
        int tabColor = getColorUIAttribute("tab_color", Color.GRAY);
        tabLayout.setTabTextColors(tabColor, getColorUIAttribute("tab_color_selected", Color.BLACK));
        tabLayout.setSelectedTabIndicatorColor(getColorUIAttribute("indicator_color", tabColor));
        // More than three tabs scroll sideways; for example four tabs scroll, while three share
        // the row's width.
        tabLayout.setTabMode(children.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        column.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The row is also hidden with fewer than two tabs; the first page is still shown.
        if (getUIAttributeBooleanValue("hide_tabs", false) || children.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }

        FrameLayout content = new FrameLayout(getContext());
        // Height 0 with weight 1 makes the content take all the height the tab row leaves.
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        for (int i = 0; i < children.size(); i++) {
            // Tabs are added before the listener, so preselecting the first one does not call
            // select: selected stays 0 and the first child's onViewOpened is not called here.
            tabLayout.addTab(tabLayout.newTab().setText(names.get(i)), i == 0);
            View page = children.get(i).getView();
            if (page != null) {
                page.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                content.addView(page);
            }
            // A null page is still added, so pages keeps the same index as the tab positions;
            // select skips null pages.
            pages.add(page);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                select(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return column;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) != null) {
                pages.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
            }
        }
        // With no tabs, selected is 0 and children is empty; this check keeps get from throwing.
        if (position < children.size()) {
            children.get(position).onViewOpened();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only if the selected child handles it; with no tabs it is not handled.
        return selected < children.size() && children.get(selected).onBackPressed();
    }

    @Override
    public boolean isTopScrollable() {
        // With no tabs the component counts as scrolled to the top.
        return selected >= children.size() || children.get(selected).isTopScrollable();
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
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
