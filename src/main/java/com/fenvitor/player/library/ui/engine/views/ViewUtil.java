package com.fenvitor.player.library.ui.engine.views;

import android.util.Log;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the engine's views
 */
public class ViewUtil {

    private static final String TAG = ViewUtil.class.getSimpleName();

    /**
     * The player lives in the group's bottom panel, so opening it expands that panel instead of
     * stacking a second player as a detail.
     */
    private static final String PLAYER_TYPENAME = "player_view";

    /**
     * Handles the opening of a component that is not shown as a detail.
     *
     * @return true when the component was handled here and must not be pushed as a detail
     */
    public static boolean executeCustomAction(MasterDetailViewGroup group, UIComponent component) {
        if (PLAYER_TYPENAME.equals(component.getTYPENAME())) {
            group.openSlider();
            component.clean();
            return true;
        }
        return false;
    }

    /**
     * Builds the child components a container lists under the given name, e.g. "children": each
     * entry is a node with typename, params and private_params. An entry whose typename is
     * missing or unknown is left out. A list the container only inherited from its parent (the
     * same list the parent holds) gives no children, so nested containers don't repeat their
     * parent's children.
     */
    public static List<UIComponent> createChildren(UIComponent container, String name) {
        List<UIComponent> children = new ArrayList<>();
        UIAttribute attribute = container.getUIAttribute(name);
        if (attribute == null || !(attribute.getValue() instanceof List)) {
            return children;
        }
        UIComponent parent = container.getParent();
        if (parent != null) {
            UIAttribute parentAttribute = parent.getUIAttribute(name);
            if (parentAttribute != null && parentAttribute.getValue() == attribute.getValue()) {
                return children;
            }
        }
        for (Object entry : (List<?>) attribute.getValue()) {
            UIComponent child = createChild(container, entry);
            if (child != null) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Builds one component from a layout node for the given parent, or null when the node has no
     * known typename.
     */
    public static UIComponent createChild(UIComponent parent, Object node) {
        if (!(node instanceof UIObject)) {
            return null;
        }
        UIObject uiObject = (UIObject) node;
        String typename = uiObject.getAttributeStringValue("typename", null);
        if (typename == null) {
            Log.w(TAG, "child without typename in " + parent.getTYPENAME());
            return null;
        }
        UIComponent child = UIComponentFactory.getUIComponent(typename, uiObject.getParams(),
                uiObject.getPrivateParams(), parent.getContext(), parent, parent.getFragmentManager());
        if (child == null) {
            Log.w(TAG, "unknown typename " + typename + " in " + parent.getTYPENAME());
        }
        return child;
    }
}
