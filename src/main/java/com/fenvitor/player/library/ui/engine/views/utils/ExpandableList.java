/*
 * Builds a column of collapsible sections from the "sections" list. The constructor keeps the
 * entries that are objects. For each section, generateView adds a bold header and builds the
 * section's content component. The content view goes into a holder whose visibility the header
 * toggles on click. A section's open state starts from its own "expanded", or else the list's
 * "expanded", and after that lives only in the holder's visibility.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of sections, each a title that shows or hides the section's content when clicked.
 * parameters:
 * L - sections: the sections, each {"title", "content": a component, "expanded"}; a title may be
 *     "string:&lt;key&gt;"
 * L - expanded: whether sections start open (default false)
 * L - header_text_color, header_background, title_text_size (dp, default 16)
 */
public class ExpandableList extends UIComponent {

    public static final String TYPENAME = "expandable_list";

    private static final String STRING_PREFIX = "string:";

    private final List<UIObject> sections = new ArrayList<>();
    private final List<UIComponent> children = new ArrayList<>();

    public ExpandableList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        List<UIObject> list = getUIAttributeUIObjectListValue("sections", null);
        if (list != null) {
            // Entries that are not objects are dropped without notice.
            for (Object entry : (List<?>) list) {
                if (entry instanceof UIObject) {
                    sections.add((UIObject) entry);
                }
            }
        }
    }

    @Override
    protected View generateView() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        boolean expandedByDefault = getUIAttributeBooleanValue("expanded", false);
        int headerTextColor = getColorUIAttribute("header_text_color", Color.BLACK);
        // Null when unset, and then the headers get no background colour.
        Integer headerBackground = getUIAttributeColorValue("header_background");
        int titleSize = getUIAttributeIntValue("title_text_size", 16);
        // Header padding is 12dp on every side, converted to pixels once and shared by all
        // headers.
        int padding = Util.convertDpToPixel(12);

        for (UIObject section : sections) {
            android.widget.TextView header = new android.widget.TextView(getContext());
            // A missing title gives an empty header text.
            header.setText(localise(section.getAttributeStringValue("title", "")));
            header.setTextColor(headerTextColor);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            header.setTypeface(header.getTypeface(), Typeface.BOLD);
            header.setPadding(padding, padding, padding, padding);
            if (headerBackground != null) {
                header.setBackgroundColor(headerBackground);
            }
            column.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A section without "content", or whose content gives no component or no view, keeps
            // its header but gets no holder or click listener, so that header does nothing when
            // clicked.
            UIComponent content = ViewUtil.createChild(this, section.getAttribute("content") != null ? section.getAttribute("content").getValue() : null);
            final View contentView = content != null ? content.getView() : null;
            if (contentView == null) {
                continue;
            }
            // children holds only the contents that produced a view, so its indexes need not match
            // those of sections.
            children.add(content);
            final LinearLayout holder = new LinearLayout(getContext());
            holder.addView(contentView);
            // For example, with the list's "expanded" false, a section with "expanded" true starts
            // open and the others start closed.
            holder.setVisibility(section.getAttributeBooleanValue("expanded", expandedByDefault) ? View.VISIBLE : View.GONE);
            column.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between VISIBLE and GONE; the content view stays in the column
                    // either way and only stops taking space.
                    holder.setVisibility(holder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        return column;
    }

    private String localise(String text) {
        // Text starting with the prefix is replaced by the string for the rest of it as a key; any
        // other text, and null, come back unchanged.
        if (text != null && text.startsWith(STRING_PREFIX)) {
            return StringsManager.getInstance().getString(text.substring(STRING_PREFIX.length()));
        }
        return text;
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
