/*
 * Adapts a list of UIComponents to a ViewPager, treating hidden components as absent. Page
 * positions count only the visible entries. getCount and getVisibleComponent scan the list on each
 * call, so changing a component's hidden state changes the pages the next time the pager queries
 * the adapter. Each page key is the component itself, matched to its view in isViewFromObject.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {

    private List<UIComponent> uiComponents;
    /**
     * When true, destroyItem also cleans the component, so it should not be shown again
     * afterwards.
     */
    private boolean cleanUnusedItems;

    public PagerViewAdapter(List<UIComponent> uiComponents, boolean cleanUnusedItems) {
        this.uiComponents = uiComponents;
        this.cleanUnusedItems=cleanUnusedItems;
    }

    public int getCount() {
        // Hidden entries are subtracted from the count, while null entries are still counted. For
        // example, 4 components with 1 hidden gives 3 pages.
        int count = uiComponents.size();
        for (UIComponent uiComponent:uiComponents) {
            if (uiComponent!=null && uiComponent.isHidden()) {
                count--;
            }
        }
        return count;
    }

    /**
     * Maps a visible position to a component by skipping hidden ones. For [A, B hidden, C],
     * position 1 returns C. An out-of-range position returns null.
     */
    private UIComponent getVisibleComponent(int i) {
        for (UIComponent uiComponent:uiComponents) {
            if (uiComponent!=null && uiComponent.isHidden()) {
                continue;
            }
            if (i-- == 0) {
                return uiComponent;
            }
        }
        return null;
    }

    public Object instantiateItem(ViewGroup container, int i) {
        UIComponent uiComponent = getVisibleComponent(i);
        View view = uiComponent.getView();
        // An Android view can have only one parent, so the view is detached from any earlier
        // container before it is added here.
        if (view.getParent()!=null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ((ViewPager) container).addView(view);
        return uiComponent;
    }

    public void destroyItem(ViewGroup container, int i, Object object) {
        UIComponent uiComponent = (UIComponent) object;
        ((ViewPager) container).removeView(uiComponent.getView());
        if (cleanUnusedItems) {
            uiComponent.clean();
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == ((UIComponent) object).getView();
    }

    /**
     * Cleans references
     */
    public void clean() {
        if (uiComponents != null) {
            for (UIComponent uiComponent:uiComponents) {
                if (uiComponent!=null) {
                    uiComponent.clean();
                }
            }
            uiComponents.clear();
            uiComponents=null;
        }
    }

    /**
     * Makes sure the object carries a params UIObject, adding an empty one under "params" when
     * getParams returns null.
     */
    public synchronized void openView(UIComponent source, UIObject object, int page) {
        UIObject params = object.getParams();
        if (params==null) {
            params = new UIObject();
            object.addAttribute(new UIAttribute("params", params));
        }
    }

}
