/*
 * Holds each station's click-to-listen phone number and starts calls to it. Each new number is
 * stored in a map and emitted on a per-station replaying subject. A call goes straight to the
 * phone dialer once the user has turned the warning off. Otherwise it opens CTLDialog, which hosts
 * a React popup. The popup's done callback clears a SharedPreferences flag so later calls skip the
 * dialog.
 */
package com.fenvitor.player.library.managers.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.PlayerModule;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.react.ReactListener;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.Station;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Provides station's Click-to-Listen information and functionality
 * <p/>
 * Manager is used to:
 * <li>call a station's phone number, showing a warning dialog until the user turns it off</li>
 * <li>keep each station's phone number and publish its changes</li>
 */
public class CTLManager {

    /**
     * Read with a default of true, so the warning shows until done() stores false.
     */
    private static final String KEY_CTL_SHOW_WARNING = "show_warning";

    /**
     * Created eagerly, but sharedPreferences stays null until initialize or call sets it.
     */
    private static final CTLManager instance = new CTLManager();

    public static CTLManager getInstance() {
        return instance;
    }

    private SharedPreferences sharedPreferences;
    /**
     * Latest number per station, used by getPhone and by the call overload that takes only a
     * station.
     */
    private HashMap<String, String> phoneMap = new HashMap<>();
    /**
     * Replays the last number to late subscribers. The map entry and its main-thread observable
     * are created together in getPhoneSubject.
     */
    private HashMap<String, Subject<String, String>> phoneSubjects = new HashMap<>();
    private HashMap<String, Observable<String>> phoneObservables = new HashMap<>();

    private CTLManager() {
    }

    public static void initialize(Context context) {
        instance.sharedPreferences = context.getSharedPreferences(CTLManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the subject and its main-thread observable, so setPhone can emit before
     * anyone subscribes.
     */
    public Subject<String, String> getPhoneSubject(String stationId) {
        Subject<String, String> subject = phoneSubjects.get(stationId);
        if (subject == null) {
            subject = ReplaySubject.createWithSize(1);
            Observable<String> observable = subject.observeOn(AndroidSchedulers.mainThread());
            phoneSubjects.put(stationId, subject);
            phoneObservables.put(stationId, observable);
        }
        return subject;
    }

    public void call(Context context, FragmentManager supportFragmentManager, Station station, String phone, String message) {
        if (sharedPreferences == null) {
            //try to initialize it
            initialize(context);
        }

        //if no warning show, just perform the call action
        if (!sharedPreferences.getBoolean(KEY_CTL_SHOW_WARNING, true)) {
            // Analytics are tracked only on this direct path, and only when a station is given.
            Actions.openPhoneDialer(context, phone);
            trackCallAction(station, phone);
        } else {
            // The dialog receives a station id, or null when there is no station, and looks the
            // station up again itself.
            CTLDialog.newInstance(station != null ? station.getId() : null, phone, message).show(supportFragmentManager, "dialog");
        }
    }

    public void call(Context context, FragmentManager supportFragmentManager, Station station, String phone) {
        call(context, supportFragmentManager, station, phone, null);
    }

    /**
     * Uses the number stored by setPhone, which is null if none was ever set. A null station does
     * nothing.
     */
    public void call(Context context, FragmentManager supportFragmentManager, Station station) {
        if (station != null) {
            call(context, supportFragmentManager, station, phoneMap.get(station.getId()), null);
        }
    }

    /**
     * sharedPreferences must already be set by initialize or call. commit writes synchronously.
     */
    public void setCTLSHOWWarning(boolean show) {
        sharedPreferences.edit().putBoolean(KEY_CTL_SHOW_WARNING, show).commit();
    }

    public String getPhone(String stationId) {
        return phoneMap.get(stationId);
    }

    private void trackCallAction(Station station, String phone) {
        if (station != null) {
            AnalyticsManager.getInstance().trackCallAction(station, phone);
        }
    }

    /**
     * Stores the number first, so getPhone and call see it before subscribers are notified.
     */
    public void setPhone(String stationId, String phone) {
        phoneMap.put(stationId, phone);
        getPhoneSubject(stationId).onNext(phone);
    }

    /**
     * Hosts the "CTLPopup" React component inside an AlertDialog and routes the popup's callbacks
     * through a listener registered with PlayerModule.
     */
    public static class CTLDialog extends DialogFragment {

        private static final String KEY_STATION = "station";
        private static final String KEY_PHONE = "phone";
        private static final String KEY_MESSAGE = "message";

        private static final String TAG = CTLDialog.class.getSimpleName();

        /**
         * Without a message, onCreateDialog falls back to the localized warning string.
         */
        public static CTLDialog newInstance(String station, String phone) {
            CTLDialog dialog = new CTLDialog();

            Bundle bundle = new Bundle();
            bundle.putString(KEY_STATION, station);
            bundle.putString(KEY_PHONE, phone);
            dialog.setArguments(bundle);

            return dialog;
        }

        public static CTLDialog newInstance(String station, String phone, String message) {
            CTLDialog dialog = new CTLDialog();

            Bundle bundle = new Bundle();
            bundle.putString(KEY_STATION, station);
            bundle.putString(KEY_PHONE, phone);
            bundle.putString(KEY_MESSAGE, message);
            dialog.setArguments(bundle);

            return dialog;
        }

        private ReactListener listener = null;
        private Station station;
        private ReactRootView reactRootView;
        /**
         * Passed to the popup as uiComponentId and used as the PlayerModule registration key, so
         * the popup's callbacks reach this listener.
         */
        private int listenrId = 1001;

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Undoes the mount and registration done in onCreateDialog, so the React view and
            // listener are released with the fragment.
            if (reactRootView != null) {
                reactRootView.unmountReactApplication();
                reactRootView = null;
            }
            if (listener != null) {
                PlayerModule.unregisterUIComponent(listenrId);
                listener = null;
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String stationId = getArguments().getString(KEY_STATION);
            String phone = getArguments().getString(KEY_PHONE);

            if (StationManager.getInstance() != null) {
                station = StationManager.getInstance().getStation(stationId);
            }

            // The hosting activity must be a ReactActivity, since its ReactInstanceManager runs
            // the popup.
            final ReactActivity reactActivity = (ReactActivity) getActivity();
            final ReactRootView mReactRootView = new ReactRootView(getContext());

            // adding properties to the component
            final Bundle properties = new Bundle();
            properties.putString("ctl_number", phone);
            // Bundle.getString with a default returns the localized warning when no message, or a
            // null one, was passed.
            properties.putString("ctl_message", getArguments().getString(KEY_MESSAGE, StringsManager.getInstance().getString(R.string.an_ctl_listen_warning)));
            properties.putInt("uiComponentId", listenrId);

            mReactRootView.startReactApplication(reactActivity.getReactInstanceManager(), "CTLPopup", properties);
            reactRootView = mReactRootView;

            // create listener
            listener = new ReactListener() {
                @Override
                public void openView(String typename, ReadableMap params) {
                    // nothing here
                }

                @Override
                public void finish() {
                    Log.d(TAG, "finish");
                    // dismissAllowingStateLoss lets the popup close the dialog even after the
                    // activity has saved its state.
                    CTLDialog.this.dismissAllowingStateLoss();
                }

                @Override
                public void done() {
                    // Only turns the warning off for future calls. Closing the dialog is left to
                    // finish.
                    CTLManager.getInstance().setCTLSHOWWarning(false);
                }
            };
            PlayerModule.registerUIComponent(listenrId, listener);

            // alert
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(mReactRootView);
            return builder.create();
        }

        @Override
        public void onResume() {
            super.onResume();
            // set dimentions
            Dialog dialog = getDialog();
            // Applied on resume, once the dialog's window exists. The width comes from a dimension
            // resource, and the height wraps the React content.
            dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.an_ctl_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }
}
