/*
 * Hosts a React Native application in the UI engine, picked by the component's "name" attribute.
 * The constructor reads that name. generateView starts the application on a new root view, passing
 * all component parameters as initial properties. onViewCreated registers the component with
 * PlayerModule under uiComponentId and records a screen view. clean unmounts the application and
 * removes that registration.
 */
package com.fenvitor.player.library.ui.engine.views.react;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.react.PlayerModule;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.facebook.react.ReactRootView;

public class ReactView extends UIComponent {
    public static final String TYPENAME = "react";

    public static final String KEY_UI_COMPONENT_ID = "uiComponentId";

    private ReactRootView mReactRootView;
    private String appName = null;

    /**
     * Creates the component.
     *
     * @param context         context
     * @param parent          parent UI component that request looking up this element (e.g. previous screen)
     * @param fragmentManager support fragment manager
     * @param params          input parameters
     * @param privateParams   private component parameters
     */
    public ReactView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                     UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // Read once here, and generateView depends on it; a missing attribute leaves it null, so
        // no React view is built.
        appName = getUIAttributeStringValue("name");
        TAG = ReactView.class.getSimpleName() + "-" + appName;
    }


    @Override
    protected View generateView() {
        try {
            // Without a name there is no application to start, so the method falls through and
            // returns null.
            if (appName == null) {
                Log.d(TAG, "null app name");
            } else {

                ReactActivity reactActivity = (ReactActivity) getContext();
                mReactRootView = new ReactRootView(getContext());

                Bundle bundle = new Bundle();
                for (UIAttribute uiAttribute : getParams().getAttributes()) {
                    bundle.putString(uiAttribute.getName(), uiAttribute.getStringValue());
                }
                // Private parameters are written after the public ones, so when both use the same
                // name the private value replaces the public one in the bundle.
                for (UIAttribute uiAttribute : getPrivateParams().getAttributes()) {
                    bundle.putString(uiAttribute.getName(), uiAttribute.getStringValue());
                }

                // Written last, so this integer replaces any string attribute that is also named
                // uiComponentId; the JavaScript side receives the same id that onViewCreated
                // registers.
                bundle.putInt(KEY_UI_COMPONENT_ID, uiComponentId);

                mReactRootView.startReactApplication(reactActivity.getReactInstanceManager(), appName, bundle);

                return mReactRootView;
            }
        } catch (Exception e) {
            // Any failure while building or starting the view is only printed, and the method then
            // returns null, as in the missing-name case.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        PlayerModule.registerUIComponent(uiComponentId, this);

        AnalyticsManager.getInstance().trackScreenView(getStation(),
                AnalyticsManager.ScreenName.react, appName);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();

        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        mReactRootView = null;

        PlayerModule.unregisterUIComponent(uiComponentId);
    }
}
