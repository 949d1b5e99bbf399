/*
 * Exposes player settings and callbacks to React Native JavaScript as the native module named
 * "Player". getConstants hands JS the API URLs, the app name, the stored user uid and every
 * StringsManager string. JS calls finish, done and openView with an integer id. Each call is
 * routed to the ReactListener that native code registered under that id with registerUIComponent.
 * ctlStatisticsEvent forwards a call action to analytics.
 */
package com.fenvitor.player.library.react;

import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Bridge from react
 */
public class PlayerModule extends ReactContextBaseJavaModule {
    private static final String TAG = PlayerModule.class.getSimpleName();

    private static final String KEY_EDITOR_URL = "EDITOR_URL";
    private static final String KEY_APP_NAME = "APP_NAME";
    private static final String KEY_USER_UID = "USER_UID";
    private static final String KEY_UID = "uid";

    private static final String PLAYER_MODULE = "Player";
    private static final String KEY_PLAYER_URL = "PLAYER_URL";

    /**
     * Static, so every module instance shares the same registrations. Each id holds one listener,
     * and a later registration replaces the earlier one.
     */
    private static Map<Integer, ReactListener> componentsMaps = new HashMap<>();

    private String editorUrl;
    private String playerUrl;
    private String appName;
    private String userUid;

    public PlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.editorUrl = reactContext.getString(R.string.an_editor_api);
        this.playerUrl = reactContext.getString(R.string.an_player_api);
        this.appName = reactContext.getString(R.string.cfg_application_name);
        // Read once when the module is built; it is null when no uid is stored, and later changes
        // to the preference do not reach this field.
        this.userUid = PreferenceManager.getDefaultSharedPreferences(reactContext).getString(KEY_UID, null);
    }

    @Override
    public String getName() {
        return PLAYER_MODULE;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(KEY_EDITOR_URL, editorUrl);
        constants.put(KEY_APP_NAME, appName);
        constants.put(KEY_PLAYER_URL, playerUrl);
        constants.put(KEY_USER_UID, userUid);

        //append all strings from StringsManager
        constants.putAll(StringsManager.getStringsMap());

        return constants;
    }

    @ReactMethod
    public void finish(int id) {
        // An id with no registered listener is only logged; done below behaves the same way.
        Log.d(TAG, "finish " + id);
        ReactListener uiComponent = componentsMaps.get(id);
        if (uiComponent == null) {
            Log.d(TAG, "no lister found");
        } else {
            uiComponent.finish();
        }
    }

    @ReactMethod
    public void done(int id) {
        Log.d(TAG, "done " + id);
        ReactListener uiComponent = componentsMaps.get(id);
        if (uiComponent == null) {
            Log.d(TAG, "no lister found");
        } else {
            uiComponent.done();
        }
    }

    @ReactMethod
    public void ctlStatisticsEvent(String phoneNumber) {
        // Looks up the station for ApplicationManager's last station id and tracks the call action
        // with the given phone number.
        AnalyticsManager.getInstance().trackCallAction(StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),  phoneNumber);
    }

    @ReactMethod
    public void openView(int id, String typename, ReadableMap params) {
        ReactListener uiComponent = componentsMaps.get(id);
        // Ignored when no listener is registered for id or when StringUtil treats typename as
        // empty.
        if (uiComponent != null && !StringUtil.isStringEmpty(typename)) {
            uiComponent.openView(typename, params);
        }
    }

    public static void registerUIComponent(int id, ReactListener component) {
        Log.d(TAG, "register listener " + id);
        componentsMaps.put(id, component);
    }

    /**
     * Without this call, the static map keeps referencing the component after it goes away.
     */
    public static void unregisterUIComponent(int id) {
        componentsMaps.remove(id);
    }
}
