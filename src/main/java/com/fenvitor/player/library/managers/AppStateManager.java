/*
 * Tracks two app-wide states, foreground visibility and network type. Each is published through a
 * subject that replays its latest value and is observed on a new thread, so late subscribers still
 * get the current state. init creates the singleton once, and getInstance returns null before
 * that. The network type is read at construction and again on each connectivity or Wi-Fi
 * broadcast. Foreground time is measured from setAppVisible(true) to setAppVisible(false) and
 * reported one second later by a handler thread, unless the app becomes visible again in the
 * meantime.
 */
package com.fenvitor.player.library.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.utils.Profiler;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class AppStateManager {
    private final static String TAG = AppStateManager.class.getSimpleName();
    /**
     * Written under this object's lock in setAppVisible and read under it by the handler;
     * isAppVisibile reads it without the lock.
     */
    private boolean appVisibile;
    private Subject<Boolean, Boolean> appVisibleSubject;
    private Observable<Boolean> appVisibleObservable;

    /**
     * Starts at -1, which matches none of the NETWORK_ constants, so the first updateNetworkType
     * call always publishes a value.
     */
    private int connectivityType;
    private Subject<Integer, Integer> connectivitySubject;
    private Observable<Integer> connectivityObservable;

    private static final int MESSAGE_SEND_FOREGROUND_STAT = 1;
    /**
     * Elapsed realtime in ms at which the open foreground session began; 0 means no session is
     * open.
     */
    private long lastTimeOn = 0;
    /**
     * Length in seconds of the last closed session, waiting to be reported.
     */
    private long timeOn = 0;

    private static AppStateManager instance =null;
    ConnectivityManager cm;
    private Handler handler;

    public static AppStateManager getInstance(){
        return instance;
    }

    private AppStateManager(Context context){
        Log.d(TAG,"constructor");
        this.appVisibile = false;
        this.appVisibleSubject =  ReplaySubject.createWithSize(1);
        this.appVisibleObservable = appVisibleSubject.observeOn(Schedulers.newThread());

        connectivityType=-1;

        // A dedicated looper thread, so the delayed foreground report runs off the main thread.
        HandlerThread handlerThread = new HandlerThread("tick thread");
        handlerThread.start();
        handler =  new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Log.d(TAG,"handleMessage "+msg.what);
                if (msg.what==MESSAGE_SEND_FOREGROUND_STAT)
                {
                    Log.d(TAG,"handleMessage "+timeOn);
                    synchronized (AppStateManager.this) {
                        // Visible again before this ran: the session goes on and nothing is sent.
                        if (!appVisibile) {
                            lastTimeOn = 0;
                            // timeOn is cleared only after a report is sent. When AnalyticsManager
                            // is missing the value is kept, but lastTimeOn is already 0, so the
                            // next setAppVisible(true) zeroes it.
                            if (timeOn>0)
                            {
                                if (AnalyticsManager.getInstance()!=null) {
                                    AnalyticsManager.getInstance().trackAppForegroundTime(timeOn);
                                    timeOn = 0;
                                }
                            }
                        }
                    }
                    //stop loading measurement
                    Profiler.getInstance().stop("application:load");
                }
            }
        };


        //initial states
        this.connectivitySubject =  ReplaySubject.createWithSize(1);
        this.connectivityObservable = connectivitySubject.observeOn(Schedulers.newThread());
        cm = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
        updateNetworkType();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // onReceive runs on the main thread, and each connectivity or Wi-Fi broadcast re-reads the
        // active network.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNetworkType();
            }
        }, intentFilter);


    }

    public static synchronized void init(Context context){
        if (instance == null)
            instance = new AppStateManager(context);
    }

    private void updateNetworkType()
    {
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, counts as
        // NETWORK_NONE. Repeated broadcasts with the same result publish nothing, since only
        // changes are emitted.
        int newNetworkType = NETWORK_NONE;

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info!=null && info.isConnected())
        {
            if (info.getType()==cm.TYPE_WIFI) {
                newNetworkType = NETWORK_WIFI;
            }
            if (info.getType()==cm.TYPE_MOBILE) {
                newNetworkType = NETWORK_MOBILE;
            }
        }

        if (newNetworkType!=connectivityType)
        {
            Log.d(TAG,"updateNetworkType "+newNetworkType);
            connectivityType = newNetworkType;
            connectivitySubject.onNext(connectivityType);
        }
    }

    public static final int NETWORK_NONE=0;
    public static final int NETWORK_WIFI=1;
    public static final int NETWORK_MOBILE=2;


    /**
     * Example: visible at 10 000 ms and hidden at 75 000 ms gives timeOn = 65 s, reported one
     * second later. A visible call within that second cancels the report and keeps the original
     * start, because lastTimeOn is still set, so the session simply continues.
     */
    public synchronized  void setAppVisible(boolean visible){
        this.appVisibile = visible;
        this.appVisibleSubject.onNext(visible);
        if (visible)
        {
            handler.removeMessages(MESSAGE_SEND_FOREGROUND_STAT);
            if (lastTimeOn==0) {
                lastTimeOn = SystemClock.elapsedRealtime();
                timeOn=0;
            }
        }
        else
        {
            // Hiding before any visible call, while lastTimeOn is 0, schedules no report.
            if (lastTimeOn>0)
            {
                Log.d(TAG,"lastTimeOn>0");
                timeOn = (SystemClock.elapsedRealtime()-lastTimeOn)/1000;
                handler.sendEmptyMessageDelayed(MESSAGE_SEND_FOREGROUND_STAT,1000);
            }
        }
    }

    public boolean isAppVisibile(){ return this.appVisibile;}
    public Observable<Boolean> getAppVisibleObservable() { return this.appVisibleObservable;}

    public int getConnectivityType() {
        return connectivityType;
    }

    public Observable<Integer> getConnectivityObservable() {
        return connectivityObservable;
    }

}
