/*
 * Builds a vertical menu from the "items" list. Each entry that is an object becomes a horizontal
 * row with an optional Glide-loaded icon and a name, and a click on the row goes through
 * openItemTarget to openView. Text colour and size, padding, icon size and the optional delimiter
 * colour are read once per generateView and shared by all rows. Entries that are not objects make
 * no row.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of simple entries, each an optional icon and a name, that open their target when
 * clicked (e.g. a menu).
 * parameters:
 * L - items: the entries, each {"name", "icon", "target"}; a name may be "string:&lt;key&gt;"
 * L - text_color, text_size (dp, default 16), delimiter_color
 */
public class ItemsList extends UIComponent {

    public static final String TYPENAME = "items_list";

    private static final String STRING_PREFIX = "string:";

    private final List<UIObject> items;

    public ItemsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // With no "items", the empty default list is used and the column stays empty.
        items = getUIAttributeUIObjectListValue("items", new ArrayList<UIObject>());
    }

    @Override
    protected View generateView() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        int textColor = getColorUIAttribute("text_color", Color.BLACK);
        Integer delimiterColor = getUIAttributeColorValue("delimiter_color");
        int textSize = getUIAttributeIntValue("text_size", 16);
        // Rows get 12dp padding and icons a 24dp square, both converted to pixels.
        int rowPadding = Util.convertDpToPixel(12);
        int iconSize = Util.convertDpToPixel(24);

        for (int i = 0; i < items.size(); i++) {
            // a list of anything but objects holds no entries
            Object entry = ((List<?>) items).get(i);
            if (!(entry instanceof UIObject)) {
                continue;
            }
            final UIObject item = (UIObject) entry;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);

            String icon = item.getAttributeStringValue("icon", null);
            if (icon != null) {
                android.widget.ImageView iconView = new android.widget.ImageView(getContext());
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                // The gap between icon and name equals the row padding.
                iconParams.rightMargin = rowPadding;
                row.addView(iconView, iconParams);
                Glide.with(getContext()).load(icon).into(iconView);
            }

            android.widget.TextView name = new android.widget.TextView(getContext());
            name.setText(localise(item.getAttributeStringValue("name", "")));
            name.setTextColor(textColor);
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // Width 0 with weight 1 makes the name fill the rest of the row after the icon.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItemTarget(item);
                }
            });
            column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A delimiter follows each row except the one at the last index. If the last entry is
            // not an object and makes no row, the row before it still gets a delimiter, with
            // nothing after it.
            if (delimiterColor != null && i < items.size() - 1) {
                View delimiter = new View(getContext());
                delimiter.setBackgroundColor(delimiterColor);
                // At least 1px, so the line still shows if converting 1dp gives 0.
                column.addView(delimiter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, Util.convertDpToPixel(1))));
            }
        }
        return column;
    }

    /**
     * Opens the item's target, when it has one with a typename
     */
    private void openItemTarget(UIObject item) {
        // An item with no target, or a target that is not an object, does nothing on click.
        if (item.getAttribute("target") != null && item.getAttribute("target").getValue() instanceof UIObject) {
            UIObject target = (UIObject) item.getAttribute("target").getValue();
            if (target.getAttribute("typename") != null) {
                openView(target);
            }
        }
    }

    private String localise(String text) {
        // Text starting with the prefix is replaced by the string for the rest of it as a key; for
        // example, "string:home" gives the string for "home". Other text, and null, come back
        // unchanged.
        if (text != null && text.startsWith(STRING_PREFIX)) {
            return StringsManager.getInstance().getString(text.substring(STRING_PREFIX.length()));
        }
        return text;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
