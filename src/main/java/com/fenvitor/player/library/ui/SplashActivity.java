/*
 * Launch screen that shows a tinted progress layout, waits for initialization, then starts
 * SingleScreenActivity with the station, stream, news source and article to open. initialize leads
 * to checkForUpdate, which on store builds may show NewVersionDialog instead of continuing.
 * Otherwise startPlayer picks the station in priority order, and a VIEW deep link then replaces
 * the ids with its query parameters. When initialization fails, a call_to_listen_view component
 * replaces the content, and each new intent reruns startPlayer.
 */
package com.fenvitor.player.library.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Station;

import org.json.JSONObject;

import rx.Subscription;

public class SplashActivity extends ReactActivity {
    private Handler handler = new Handler();

    private View failView;

    private Subscription layoutSubscription;
    private Subscription stationSubscription;

    /**
     * Target ids forwarded as extras; only branchParams and deep links set them, otherwise they
     * stay null.
     */
    private String stationId =null, streamId =null, newsSourceId =null, articleId=null;
    /**
     * A station_id read from here takes priority over every other station choice in startPlayer.
     */
    private JSONObject branchParams = null;


    @Override
    public void onCreate() {
        // Starts the application:load measurement when no Initializer exists yet, otherwise ends
        // it, before super.onCreate() runs.
        if(Initializer.getInstance()==null)
            Profiler.getInstance().start("application:load");
        else
            Profiler.getInstance().end("application:load");
        super.onCreate();

        // The loading layout is set on each creation; initializationFailed may later replace it.
        setLoadingLayout();
    }
    @Override
    protected void initialize() {
        super.initialize();
        // Continues to the version check once the library is ready.
        checkReferrer();
    }
    @Override
    protected void initializationFailed() {
        super.initializationFailed();



        // The fail view is built once. runOnUiThread makes the view work happen on the main thread
        // whichever thread calls this.
        if (failView == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The component is created without params, private params or the fifth
                    // argument.
                    UIComponent comp = UIComponentFactory.getUIComponent("call_to_listen_view", null, null, SplashActivity.this, null, getSupportFragmentManager());
                    failView = comp.getView();
                    setContentView(failView);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");

        // setIntent is called so that getIntent() in startPlayer returns the new intent.
        setIntent(intent);
        // Each new intent reruns the whole routing directly, without the version check.
        startPlayer();
    }


    private void setLoadingLayout() {
        setContentView(R.layout.an_splash);
        ProgressBar progress = (ProgressBar) findViewById(R.id.loading_progress);
        // Tints the indeterminate spinner with the splash loading colour using MULTIPLY.
        progress.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.an_splashing_loading_color),
                PorterDuff.Mode.MULTIPLY);
    }


    public void checkForUpdate()
    {
        // Only store builds compare versions; others go straight to the player.
        if (getResources().getBoolean(R.bool.cfg_is_on_store)) {
            // The defaults let the check pass when a read fails. If the package lookup fails,
            // deviceVersion stays MAX_VALUE; if the server value is not numeric, serverVersion
            // stays 0. Either way deviceVersion < serverVersion is false and the player starts.
            int deviceVersion = Integer.MAX_VALUE;
            int serverVersion = 0;
            try {
                deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                serverVersion = Integer.parseInt(ApplicationManager.getInstance().getApplication().getLatestVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "deviceVersion=" + deviceVersion + " serverVersion=" + serverVersion);

            // For example, device 12 against server 13 shows the dialog and does not start the
            // player. commitAllowingStateLoss lets the dialog be added even after state has been
            // saved.
            if (deviceVersion < serverVersion) {
                NewVersionDialog dialog = new NewVersionDialog();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, "dialog");
                transaction.commitAllowingStateLoss();
            } else {
                startPlayer();
            }
        }else {
            startPlayer();
        }
    }


    /**
     * Only forwards to checkForUpdate.
     */
    private void checkReferrer() {
        checkForUpdate();
    }

    public  void startPlayer()
    {
        // Tracks the splash screen view on every call, including calls from onNewIntent.
        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.splash);
        final Intent intent = new Intent(this, SingleScreenActivity.class);
        String action = getIntent().getAction();
        Uri data = getIntent().getData();

        Log.d(TAG, action + "  " + (data != null ? data.toString() : ""));

        // Station priority: a station_id in branchParams, then the application's default station,
        // then the last played id if it still appears in the station list, then the first station.
        if (branchParams != null) {
            stationId = branchParams.optString("station_id", null);
        }

        if (stationId == null) {
            // first get default station id from application config
            stationId = ApplicationManager.getInstance().getApplication().getDefaultStationId();
        }

        if (stationId == null) {
            // check last played station id
            stationId = ApplicationManager.getLastStationId();
            //now if valid we can leave it else we try again
            boolean stationFound = false;
            Station station;

            // The loop scans the whole list without stopping; any station with a matching id sets
            // stationFound.
            if (stationId != null)
                for (int i = 0; i < ApplicationManager.getInstance().getApplication().getStations().size(); i++) {
                    station=ApplicationManager.getInstance().getApplication().getStations().get(i);
                    if(station.getId().equals(stationId)){
                        stationFound=true;
                    }
                }

            if (!stationFound) {
                stationId = null;//try again
            }


        }

        if (stationId == null) {
            // no luck? get first station from station list then
            stationId = ApplicationManager.getInstance().getApplication().getStations().get(0).getId();
        }

        // A VIEW intent with data overrides all four ids from the query parameters stationId,
        // streamId, sourceId and articleId. A parameter absent from the URI sets its field to
        // null, even the station chosen above. For example, ?stationId=a&streamId=b sends station
        // a and stream b.
        if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {

            // The last path segment is only logged, as the application id.
            String applicationId = data.getLastPathSegment();

            stationId = data.getQueryParameter("stationId");
            streamId = data.getQueryParameter("streamId");
            newsSourceId =data.getQueryParameter("sourceId");
            articleId =data.getQueryParameter("articleId");


            // With both a source and an article, the station whose news source equals sourceId
            // replaces stationId. The loop does not stop, so the last match in list order wins,
            // and with no match the query value stays.
            if(newsSourceId!=null && articleId!=null) {
                // pick the station that owns the news source
                for (Station station2 : ApplicationManager.getInstance().getApplication().getStations()) {
                    if (station2.getNewsSource()!=null && station2.getNewsSource().equals(newsSourceId)) {
                        stationId = station2.getId();
                    }
                }
            }

            // The station and streamId, which may be null, are tracked as a deep-link action.
            Station station = StationManager.getInstance().getStation(stationId);
            AnalyticsManager.getInstance().trackDeepLinkAction(station,streamId);
            Log.d(TAG, "DeepLink: appId=" + applicationId + " stationId=" + stationId+" streamId=" +streamId +"newsSourceId=" +newsSourceId +" articleId=" +articleId);
        }

        // Null ids are still put as extras, so getStringExtra returns null for them in
        // SingleScreenActivity.
        intent.putExtra(SingleScreenActivity.KEY_STREAM_ID, streamId);
        intent.putExtra(SingleScreenActivity.KEY_STATION_ID, stationId);
        intent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, newsSourceId);
        intent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, articleId);

        Log.d(TAG, "load first station");
        // Zero animation resources start the next screen with no custom transition, and finish
        // removes the splash from the back stack.
        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), 0, 0).toBundle());
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (stationSubscription != null) {
            stationSubscription.unsubscribe();
        }

        if (layoutSubscription != null) {
            layoutSubscription.unsubscribe();
        }
    }
}
