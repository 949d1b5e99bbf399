/*
 * Converts a JSON tree into a tree of UIObjects whose attributes hold scalars, child UIObjects or
 * lists; the tree may be nested Java maps and lists or org.json objects. Both overloads walk the
 * keys of one object and recurse into nested objects. They turn arrays into lists, using the first
 * element to pick the element kind. Keys whose value is null, an empty list or a list of an
 * unhandled kind get no attribute. The map overload also expands "repeater" entries into repeated
 * copies of their content object.
 */
package com.fenvitor.player.library.ui.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms a JSONObject to a UIObject
 *
 */
public class JSONParser {

    /**
     * Converts a parsed JSON (stored in a HashMap) into a UIObject
     *
     * @param parsedJson the json map that needs to be converted
     * @return an UIObject with attributes and childs
     */
    public static UIObject parseJSON(Map<String, Object> parsedJson) {
        // add attributes and if in them we find arrays/maps then add the respective UIObject as child
        UIObject resultObject = new UIObject();
        // Each key yields at most one UIAttribute on the result, in the map's own iteration order.
        for(String key: parsedJson.keySet()) {
            Object attrObj = parsedJson.get(key);

            if (attrObj != null) {
                if (attrObj instanceof Map) {
                    //recursively parse it too
                    attrObj = parseJSON((Map<String, Object>) attrObj);
                }
                else if (attrObj instanceof List) {
                    List<Object> objList = (List<Object>)attrObj;
                    // Stays null when the list is empty, starts with null, or starts with
                    // something other than String, Integer or Map, so such lists are dropped at
                    // the end of this branch.
                    List<Object> valueList = null; //lists must be of same type

                    // Only the first element decides the element type; every later element is cast
                    // to that same type.
                    if (objList.size() > 0 && objList.get(0) != null) {
                        if (objList.get(0) instanceof String) {
                            valueList = new ArrayList<Object>();
                            for (int i = 0; i < objList.size(); i++) {
                                String value = (String)(objList.get(i));
                                // Null entries after the first are skipped, so the stored list can
                                // be shorter than the source list.
                                if (value != null) {
                                    valueList.add(value);
                                }
                            }
                        }
                        else if (objList.get(0) instanceof Integer) {
                            valueList = new ArrayList<Object>();
                            for (int i = 0; i < objList.size(); i++) {
                                Integer value = (Integer)(objList.get(i));
                                if (value != null) {
                                    valueList.add(value);
                                }
                            }
                        }
                        else if (objList.get(0) instanceof Map) {
                            valueList = new ArrayList<Object>();
                            for (int i = 0; i < objList.size(); i++) {

                                // A map element whose "typename" is "repeater" is parsed like any
                                // object, then stands in the list as its "content" object repeated
                                // "count" times.
                                if (((Map<String, Object>)objList.get(i)).get("typename") != null
                                && ((Map<String, Object>)objList.get(i)).get("typename").equals("repeater")) {
                                    // it's a repeater
                                    UIObject repeaterObj = JSONParser.parseJSON((Map<String, Object>) objList.get(i));
                                    UIAttribute content =  repeaterObj.getParamAttribute("content");
                                    UIAttribute countAttr = repeaterObj.getParamAttribute("count");
                                    // Count defaults to 1 when the key is absent, and 1 is also
                                    // the fallback given to getIntValue.
                                    int count = 1;
                                    if (countAttr != null) {
                                        count = countAttr.getIntValue(1);
                                    }
                                    // With count 3 the same content UIObject instance is added
                                    // three times; a count of 0 or less, or a missing content,
                                    // adds nothing for this element.
                                    if (content != null && count > 0 && content.getValue() != null) {
                                        // The cast expects "content" to have been a nested JSON
                                        // object, which the recursive parse turned into a
                                        // UIObject.
                                        UIObject contentObj = (UIObject)content.getValue();
                                        for (int counter = 0; counter < count; counter++) {
                                            valueList.add(contentObj);
                                        }
                                    }

                                }
                                else {
                                    //recursively parse and assign it too attribute map
                                    Map<String, Object> value = (Map<String, Object>) (objList.get(i));
                                    // Non-repeater objects become one child UIObject each, parsed
                                    // with the same rules as the top level.
                                    UIObject uiObj = JSONParser.parseJSON(value);
                                    if (uiObj != null) {
                                        valueList.add(uiObj);
                                    }
                                }
                            }
                        }
                    }
                    // An empty result list becomes null so the key gets no attribute at all.
                    if (valueList != null && valueList.size() > 0) {
                        attrObj = valueList;
                    }
                    else  {
                        attrObj = null;
                    }
                }
            }
            // Null source values and lists reduced to null above both end here without an
            // attribute.
            if (attrObj != null) {
                resultObject.addAttribute(new UIAttribute(key, attrObj));
            }
        }
        return resultObject;
    }

    /**
     * Same walk as the map overload but over org.json types; there is no repeater expansion, and
     * values that fail to read are treated as missing.
     */
    public static UIObject parseJSON(JSONObject parsedJson) {
        // add attributes and if in them we find arrays/maps then add the respective UIObject as child
        UIObject resultObject = new UIObject();
        for(Iterator iterator = parsedJson.keys(); iterator.hasNext();) {
            String key = (String) iterator.next();
            Object attrObj = null;
            try {
                // A JSONException from the lookup makes the key behave as absent instead of
                // stopping the parse.
                attrObj = parsedJson.get(key);
            } catch (JSONException e) {
                attrObj = null;
            }

            if (attrObj != null) {
                if (attrObj instanceof JSONObject) {
                    //recursively parse it too
                    attrObj = parseJSON((JSONObject) attrObj);
                }
                else if (attrObj instanceof JSONArray) {
                    JSONArray objList = (JSONArray)attrObj;
                    List<Object> valueList = null; //lists must be of same type

                    if (objList.length() > 0 && objList.opt(0) != null) {
                        if (objList.opt(0) instanceof String) {
                            valueList = new ArrayList<Object>();
                            for (int i = 0; i < objList.length(); i++) {
                                // optString converts non-string elements to their text, so they
                                // are kept as strings.
                                String value = objList.optString(i);
                                if (value != null) {
                                    valueList.add(value);
                                }
                            }
                        }
                        else if (objList.opt(0) instanceof Integer || objList.opt(0) instanceof Long) {
                            valueList = new ArrayList<Object>();
                            for (int i = 0; i < objList.length(); i++) {
                                // Integer.MAX_VALUE marks an unreadable element: [1, "x", 3]
                                // yields [1, 3], and an element truly equal to Integer.MAX_VALUE
                                // is skipped as well.
                                int value = objList.optInt(i, Integer.MAX_VALUE);
                                if (value != Integer.MAX_VALUE) {
                                    valueList.add(value);
                                }
                            }
                        }
                        else if (objList.opt(0) instanceof JSONObject) {
                            valueList = new ArrayList<Object>();
                            for (int i = 0; i < objList.length(); i++) {
                                // An element that is not a JSONObject makes getJSONObject throw;
                                // its stack trace is printed and only that element is skipped,
                                // while the rest are kept.
                                try {
                                    //recursively parse and assign it too attribute map
                                    JSONObject value = objList.getJSONObject(i);
                                    UIObject uiObj = JSONParser.parseJSON(value);
                                    if (uiObj != null) {
                                        valueList.add(uiObj);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // As in the map overload, an empty or unbuilt list leaves the key without an
                    // attribute.
                    if (valueList != null && valueList.size() > 0) {
                        attrObj = valueList;
                    }
                    else  {
                        attrObj = null;
                    }
                }
            }
            if (attrObj != null) {
                resultObject.addAttribute(new UIAttribute(key, attrObj));
            }
        }
        return resultObject;
    }
}
