/*
 * Shows a titled container that holds a single child component, built through UIComponentFactory
 * from the typename and params of the content attribute. Preview inflates the layout given by
 * getViewId. prepareView places the child into the content frame, a header click opens the target,
 * and clean releases the child and empties the frame.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;

public class ContainerWithTitle extends Preview {

    public final static String TYPENAME = "container_with_title";

    private UIComponent contentComponent;
    private FrameLayout contentView;

    private String title;

    public ContainerWithTitle(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                              UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        // read title
        title = getUIAttributeStringValue("title", null);
    }

    @Override
    protected int getViewId() {
        return R.layout.an_container_with_title;
    }

    @Override
    protected void prepareView(View v) {
        v.findViewById(R.id.all).setVisibility(View.GONE);

        contentView = v.findViewById(R.id.container_with_title_content);

        // The content attribute must be present and hold a UIObject. Without a typename no child
        // is built and the content frame is hidden.
        UIObject contentUIO = (UIObject) getUIAttribute("content").getValue();
        if(contentUIO.getAttribute("typename") != null) {
            // The child is created with this container as its parent and shares its activity and
            // fragment manager.
            contentComponent = UIComponentFactory.getUIComponent(
                contentUIO.getAttribute("typename").getValue().toString(),
                contentUIO.getParams(),
                contentUIO.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

            contentView.addView(contentComponent.getView());
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHeaderClicked() {
        openTarget();
    }

    @Override
    public void clean() {
        super.clean();

        // The child is cleaned before its reference is dropped, and each field is nulled, so a
        // second clean does nothing more.
        if(contentComponent != null) {
            contentComponent.clean();
            contentComponent = null;
        }
        if(contentView != null) {
            contentView.removeAllViews();
            contentView = null;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected int getContentViewId() {
        return R.id.container_with_title_content;
    }
}
