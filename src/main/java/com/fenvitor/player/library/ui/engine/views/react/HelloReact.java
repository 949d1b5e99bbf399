package com.fenvitor.player.library.ui.engine.views.react;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.facebook.react.ReactRootView;

/**
 * Hosts the React application registered as "HelloReact", started with no initial properties.
 */
public class HelloReact extends UIComponent {
    public static final String TYPENAME = "hello_react";

    private ReactRootView mReactRootView;

    /**
     * Creates the component.
     *
     * @param context         context
     * @param parent          parent UI component that request looking up this element (e.g. previous screen)
     * @param fragmentManager support fragment manager
     * @param params          input parameters
     * @param privateParams   private component parameters
     */
    public HelloReact(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                      UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // The hosting activity must be a ReactActivity; any other activity makes this cast throw.
        ReactActivity reactActivity = (ReactActivity) getContext();
        mReactRootView = new ReactRootView(getContext());
        mReactRootView.startReactApplication(reactActivity.getReactInstanceManager(), "HelloReact", null);
        return mReactRootView;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();

        // Stops the React application and drops the root view once the component is cleaned.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        mReactRootView = null;
    }
}
