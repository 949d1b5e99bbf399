/*
 * Hosts React Native in an activity. It builds one ReactInstanceManager with the main package plus
 * PlayerPackage and forwards pause, resume, destroy and back-press events to it. The manager is
 * static, so it is built once and reused by later instances of this activity until
 * cleanReactInstanceManager drops it. In debug mode on Android 6.0 and later, the overlay
 * permission is requested first, and initialization waits until it is granted.
 */
package com.fenvitor.player.library.react;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.utils.Profiler;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Wrapper for ReactManger basically
 */
public class ReactActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Request code that ties the overlay settings result back to checkPermissions.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1572;

    // Static
    private static ReactInstanceManager   mReactInstanceManager = null;

    @Override
    protected void onCreate() {
        // fire react-native
        checkPermissions();
    }


    /**
     * When cfg_react_debug is on and the SDK is above 22, React is built only once drawing over
     * other apps is allowed; otherwise it is built at once. Without that permission this opens the
     * system settings screen. onActivityResult then calls this again, so the check repeats until
     * the user grants it.
     */
    public void checkPermissions() {

        // to render the JS using default render on top of everything...
        if(Build.VERSION.SDK_INT > 22 && getResources().getBoolean( R.bool.cfg_react_debug) ) {
            if (!Settings.canDrawOverlays(this)) {
                Intent perms = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(perms, OVERLAY_PERMISSION_REQ_CODE);
            }
            else {
                initReact();
            }
        }
        else {
            initReact();
        }
    }

    private void initReact() {
        // Skipped when a manager already exists, so a new activity reuses the previous one and
        // onResume attaches it to this activity.
        if(mReactInstanceManager == null) {
            Log.d(TAG, "initReact");
            Profiler.getInstance().start("init:react");
            // Loads the JS from the react.bundle asset. Developer support follows cfg_react_debug,
            // the same flag that gates the overlay check and the dev menu in onKeyUp.
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setBundleAssetName("react.bundle")
                    .setJSMainModulePath("index")
                    .addPackage(new MainReactPackage())
                    .addPackage(new PlayerPackage())
                    .setUseDeveloperSupport(getResources().getBoolean(R.bool.cfg_react_debug))
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .setCurrentActivity(this)
                    .build();
            Profiler.getInstance().end("init:react");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            checkPermissions();
        }
    }

    @Override
    public void
    onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        // Handles the overlay request code the same way onActivityResult does, by re-running the
        // check.
        switch(permsRequestCode){

            case OVERLAY_PERMISSION_REQ_CODE:
                checkPermissions();
                break;
        }

    }


    ///////////////////////////////////////////////////////////////////////////
    // React Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by React when JS does not handle the back press, falling back to the normal
        // activity behaviour.
        Log.d(TAG, "invokeDefault");
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // A java.lang.Error thrown by the manager is printed and swallowed, so the lifecycle call
        // still reaches super; onResume and destroyManager do the same.
        try {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostPause(this);
            }
        } catch (java.lang.Error e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onPause();
    }

    @Override
    protected  void onResume() {
        Log.d(TAG, "onResume");
        try {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostResume(this, this);
            }
        } catch (java.lang.Error e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Only detaches the manager from this activity. The static instance survives for reuse
        // unless cleanReactInstanceManager is called.
        destroyManager();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer menu only in debug mode and only once the manager
        // exists; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null && getResources().getBoolean(R.bool.cfg_react_debug)) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public helpers
    ///////////////////////////////////////////////////////////////////////////
    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    private void destroyManager() {
        try {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostDestroy(this);
            }
        } catch (java.lang.Error e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Detaches and drops the shared manager, so the next initReact builds a fresh one.
     */
    public void cleanReactInstanceManager() {
        destroyManager();
        mReactInstanceManager = null;

    }
}
