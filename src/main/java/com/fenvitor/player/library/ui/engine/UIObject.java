package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One node of a layout: its attributes by name. A component node holds "typename", "params"
 * (a UIObject its children inherit) and "private_params" (a UIObject for itself only); a params
 * node holds the values themselves, where a JSON object is a UIObject and a list of objects is a
 * List of UIObjects (the children).
 */
public class UIObject {

    private static final String TYPENAME = "typename";
    private static final String PARAMS = "params";
    private static final String PRIVATE_PARAMS = "private_params";
    private static final String PARAM_PREFIX = "param:";

    /**
     * Attributes by name, in the order they were added; adding a name again replaces its value.
     */
    private final Map<String, UIAttribute> attributes = new LinkedHashMap<>();

    public UIObject() {
    }

    /**
     * A node holding the given attributes, e.g. a source {"type": ..., "id": ...}
     */
    public UIObject(UIAttribute... attributes) {
        for (UIAttribute attribute : attributes) {
            addAttribute(attribute);
        }
    }

    /**
     * A component node to open from code, with the given component as parent: the node's params
     * are the parent's (its station, sources, title...), but for its own width and height, and
     * its private params are empty. What it opens shows what the parent shows.
     */
    public UIObject(String typename, UIComponent parent) {
        addAttribute(new UIAttribute(TYPENAME, typename));
        UIObject params = new UIObject();
        if (parent != null && parent.getParams() != null) {
            params.addAttributes(parent.getParams().getAttributes());
            params.attributes.remove("width");
            params.attributes.remove("height");
        }
        if (parent != null && parent.getStationId() != null) {
            params.addAttribute(new UIAttribute("station_id", parent.getStationId()));
        }
        addAttribute(new UIAttribute(PARAMS, params));
        addAttribute(new UIAttribute(PRIVATE_PARAMS, new UIObject()));
    }

    public void addAttribute(UIAttribute attribute) {
        if (attribute != null && attribute.getName() != null) {
            attributes.put(attribute.getName(), attribute);
        }
    }

    public void addAttributes(Collection<UIAttribute> attributes) {
        if (attributes != null) {
            for (UIAttribute attribute : attributes) {
                addAttribute(attribute);
            }
        }
    }

    public Collection<UIAttribute> getAttributes() {
        return attributes.values();
    }

    public UIAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    public String getAttributeStringValue(String name, String defaultValue) {
        UIAttribute attribute = getAttribute(name);
        return attribute != null ? attribute.getStringValue(defaultValue) : defaultValue;
    }

    public int getAttributeIntValue(String name, int defaultValue) {
        UIAttribute attribute = getAttribute(name);
        return attribute != null ? attribute.getIntValue(defaultValue) : defaultValue;
    }

    public boolean getAttributeBooleanValue(String name, boolean defaultValue) {
        UIAttribute attribute = getAttribute(name);
        Boolean value = attribute != null ? attribute.getBooleanValue() : null;
        return value != null ? value : defaultValue;
    }

    /**
     * @return the "params" node, or null when this node has none
     */
    public UIObject getParams() {
        UIAttribute attribute = getAttribute(PARAMS);
        return attribute != null && attribute.getValue() instanceof UIObject ? (UIObject) attribute.getValue() : null;
    }

    /**
     * @return the "private_params" node; a node without one gets an empty one, so values can be
     * added to it
     */
    public UIObject getPrivateParams() {
        UIAttribute attribute = getAttribute(PRIVATE_PARAMS);
        if (attribute != null && attribute.getValue() instanceof UIObject) {
            return (UIObject) attribute.getValue();
        }
        UIObject privateParams = new UIObject();
        addAttribute(new UIAttribute(PRIVATE_PARAMS, privateParams));
        return privateParams;
    }

    /**
     * @return the attribute of that name in "params", or null
     */
    public UIAttribute getParamAttribute(String name) {
        UIObject params = getParams();
        return params != null ? params.getAttribute(name) : null;
    }

    /**
     * Gives this node (a target to open) the params of the component that opens it, for every
     * name the node does not set itself.
     */
    public void applyParentParams(UIComponent component) {
        if (component == null || component.getParams() == null) {
            return;
        }
        UIObject params = getParams();
        if (params == null) {
            params = new UIObject();
            addAttribute(new UIAttribute(PARAMS, params));
        }
        for (UIAttribute attribute : component.getParams().getAttributes()) {
            if (params.getAttribute(attribute.getName()) == null) {
                params.addAttribute(attribute);
            }
        }
    }

    /**
     * Resolves, in this node's params and private params, the "param:&lt;name&gt;" values that the
     * given component can answer, with the component's value of that name. A target is built by
     * a component other than the one that opens it, so its redirections are resolved against the
     * components on the way before it is built; those the component can't answer stay as they are.
     */
    public void applyTarget(UIComponent component) {
        if (component == null) {
            return;
        }
        resolveParamRedirects(getParams(), component);
        UIAttribute privateParams = getAttribute(PRIVATE_PARAMS);
        if (privateParams != null && privateParams.getValue() instanceof UIObject) {
            resolveParamRedirects((UIObject) privateParams.getValue(), component);
        }
    }

    private static void resolveParamRedirects(UIObject params, UIComponent component) {
        if (params == null) {
            return;
        }
        for (UIAttribute attribute : new ArrayList<>(params.getAttributes())) {
            Object value = attribute.getValue();
            if (value instanceof String && ((String) value).startsWith(PARAM_PREFIX)) {
                UIAttribute resolved = component.getUIAttribute(((String) value).substring(PARAM_PREFIX.length()).trim());
                if (resolved != null && resolved.getValue() != null) {
                    params.addAttribute(new UIAttribute(attribute.getName(), resolved.getValue()));
                }
            }
        }
    }

    @Override
    public String toString() {
        return attributes.values().toString();
    }
}
