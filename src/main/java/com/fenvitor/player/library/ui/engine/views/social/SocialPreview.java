/*
 * Shows a compact preview of a station's social items in a horizontal or vertical list, with a
 * spinning indicator until the first data arrives. prepareView sets up the indicator, the list and
 * a single adapter, and only then subscribes. Each emission replaces the adapter's items and hides
 * the indicator. Tapping the header opens the full sectioned SocialList view.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SocialPreview extends Preview {

    public static final String TYPENAME = "social_preview";
    private SocialItemsPreviewAdapter adapter;
    private RecyclerView recyclerView;
    private Subscription subscription;
    private String type = null;
    /**
     * Holds the "list_type" attribute, which defaults to "HORIZONTAL"; only getLayoutOrientation
     * interprets it.
     */
    private String listType = null;
    private SpinKitView loadingIndicator;

    public SocialPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        type = getUIAttributeStringValue("type");
        listType = getUIAttributeStringValue("list_type", ListType.HORIZONTAL.toString());
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected int getContentViewId() {
        return R.id.social_preview_content;
    }

    @Override
    protected int getViewId() {
        return R.layout.an_social_preview;
    }

    @Override
    protected void prepareView(View view) {
        // This must run before loadSocialContent, because the subscription callback hides
        // loadingIndicator.
        loadIndicator(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.social_preview_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), getLayoutOrientation(), false));

        // The adapter is built before subscribing, since the callback calls adapter.setItems and
        // needs it to exist.
        adapter = new SocialItemsPreviewAdapter(getLayoutInflater(), getContentTextColor(), getLayoutOrientation(), this);

        recyclerView.setAdapter(adapter);
        log("subscribe");
        loadSocialContent();
    }

    @Override
    protected void onHeaderClicked() {
        // The new view is identified only by SocialList's type name, with this preview passed
        // along as its context object.
        UIObject socialListUIObject = new UIObject(SocialList.TYPENAME, this);
        openView(socialListUIObject);
    }

    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (recyclerView != null) {
            // Detaching the adapter and dropping the references lets the list and its items be
            // released after cleanup.
            recyclerView.setAdapter(null);
            recyclerView = null;
            adapter = null;
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_title));
    }

    private void loadSocialContent() {
        subscription = StationManager.getInstance().subscribeToSocialItems(getStationId(), new Action1<List<SocialGroup>>() {
            @Override
            public void call(List<SocialGroup> socialGroups) {
                // Filtering uses the same substring match on group ids as SocialList, but it
                // flattens the result into a single list without section headers.
                if (type != null) {
                    List<SocialItem> toShow = new ArrayList<SocialItem>();
                    for (SocialGroup each : socialGroups) {
                        if (type.contains(each.getId()))
                            toShow.addAll(each.getItems());
                    }
                    // Each emission replaces all items, so removed items disappear rather than
                    // accumulating.
                    adapter.setItems(toShow);
                } else {
                    List<SocialItem> toShow = new ArrayList<SocialItem>();
                    for (SocialGroup each : socialGroups) {
                        toShow.addAll(each.getItems());
                    }
                    adapter.setItems(toShow);
                }
                // The indicator is hidden after every emission, including one with no items.
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void loadIndicator(View view) {
        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        UIAttribute indicatorColor = getUIAttribute("loading_indicator_color");

        // A CubeGrid animation is used as the spinner, tinted below with either the
        // "loading_indicator_color" attribute or the library's default loading color.
        Drawable drawable = new CubeGrid();

        loadingIndicator.setIndeterminateDrawable(drawable);

        if (indicatorColor != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(indicatorColor.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    /**
     * Only a case-insensitive match of "vertical" gives a vertical list; any other value,
     * including the default, gives a horizontal one.
     */
    private int getLayoutOrientation() {
        int layoutOrientation = LinearLayoutManager.HORIZONTAL;

        if (ListType.VERTICAL.toString().equalsIgnoreCase(listType)) {
            layoutOrientation = LinearLayoutManager.VERTICAL;
        }

        return layoutOrientation;
    }

    public enum ListType {
        HORIZONTAL, VERTICAL
    }
}
