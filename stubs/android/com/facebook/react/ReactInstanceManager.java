// Stand-in for React Native's com.facebook.react.ReactInstanceManager (the served react-android
// loads native JS engines that cannot load on this host, and the app's JS bundle is not part of
// the project): it keeps the packages it was built with, creates their native modules with a
// ReactApplicationContext and follows its host activity's lifecycle. No JS runs.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    private final String jsBundleAssetName;
    private final String jsMainModulePath;
    private final boolean useDeveloperSupport;
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();

    private LifecycleState lifecycleState;
    private Activity currentActivity;

    ReactInstanceManager(Application application, String jsBundleAssetName, String jsMainModulePath,
                         List<ReactPackage> packages, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState, Activity currentActivity) {
        this.jsBundleAssetName = jsBundleAssetName;
        this.jsMainModulePath = jsMainModulePath;
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
        this.currentActivity = currentActivity;
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                if (nativeModules.containsKey(module.getName())) {
                    throw new IllegalStateException("Native module " + module.getName() + " tried to override "
                            + nativeModules.get(module.getName()).getClass().getName());
                }
                nativeModules.put(module.getName(), module);
            }
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * The activity is in front: it becomes the current activity.
     *
     * @param defaultBackButtonImpl the activity's own back behaviour; no JS handles back here, so
     *                              the activity keeps it
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.currentActivity = activity;
        this.lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    /**
     * Only the current activity's destruction releases it; the manager stays usable for the next
     * one.
     */
    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }

    /**
     * Shows the developer options over the resumed current activity, when developer support is on.
     */
    public void showDevOptionsDialog() {
        if (!useDeveloperSupport || currentActivity == null || lifecycleState != LifecycleState.RESUMED) {
            return;
        }
        new AlertDialog.Builder(currentActivity)
                .setTitle("React Native")
                .setMessage("Bundle: " + jsBundleAssetName + "\nMain module: " + jsMainModulePath
                        + "\nNative modules: " + nativeModules.keySet()
                        + "\nNo JS engine runs here, so there is nothing to reload or debug.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** names of the native modules the packages created, in the order they were added */
    List<String> getNativeModuleNames() {
        return Collections.unmodifiableList(new ArrayList<>(nativeModules.keySet()));
    }
}
