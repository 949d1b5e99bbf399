// Stand-in for React Native's com.facebook.react.ReactRootView: the view a React application is
// rendered in. No JS engine runs here, so it shows a plain labelled placeholder with the name of
// the application it was asked to start.
package com.facebook.react;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Starts the application registered under the module name, once per root view.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        if (reactInstanceManager == null) {
            throw new IllegalArgumentException("A ReactInstanceManager is needed to start " + moduleName);
        }
        if (this.reactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a ReactInstanceManager");
        }
        this.reactInstanceManager = reactInstanceManager;

        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.LTGRAY);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setText("React app \"" + moduleName + "\"\n(no JS engine runs here; native modules: "
                + reactInstanceManager.getNativeModuleNames() + ")");
        removeAllViews();
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Stops the application this view was started with, so the view can be started again.
     */
    public void unmountReactApplication() {
        reactInstanceManager = null;
        removeAllViews();
    }
}
