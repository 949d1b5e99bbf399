/*
 * Serves UI strings, with server-provided overrides layered over the app's string resources. The
 * constructor copies every R.string entry into baseMap. getStrings downloads a map for one
 * application and locale, and on arrival publishes baseMap plus the downloaded entries as a fresh
 * stringsMap. Lookups read stringsMap first and fall back to the Android resource, so text stays
 * available before or without a download. initialize must run before getInstance is used.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.ApplicationsService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * manages strings
 */
public class StringsManager {
    private static StringsManager instance;
    private static final String TAG = StringsManager.class.getSimpleName();

    /**
     * The map is built in full and then swapped in, never changed in place; volatile makes readers
     * on other threads see either the old map or the complete new one.
     */
    private static volatile Map<String, String> stringsMap = new HashMap<>();
    /**
     * Keys here are resource entry names in their original case, while downloaded keys are
     * lowercased.
     */
    private static Map<String, String> baseMap = new HashMap<>();
    private ANRetrofit<ApplicationsService> anRetrofit;
    private Context context;

    public static void initialize(Context context) {
        instance = new StringsManager(context);
    }

    private StringsManager(Context context) {
        this.context = context;
        anRetrofit = new ANRetrofit.Builder<ApplicationsService>()
                .setService(ApplicationsService.class)
                .baseUrl(context.getString(R.string.an_player_api))
                .build();
        // Reflection over R.string lists every declared string name; getIdentifier turns each name
        // back into an id, and names it cannot resolve, which return 0, are skipped.
        Field[] fields = R.string.class.getDeclaredFields();
        String str = "";
        for (int i=0; i<fields.length; i++) {
            int resId = context.getResources().getIdentifier(fields[i].getName(), "string", R.class.getPackage().getName());
            str += fields[i].getName()+" = ";
            if (resId != 0) baseMap.put(fields[i].getName(), context.getResources().getString(resId));
            str += "\n";
        }
    }

    /**
     * defer postpones the network call until subscription. The request runs on the io scheduler
     * and the merge on computation. onLoadComplete and onError run through doOnCompleted and
     * doOnError, before the empty terminal handlers below; keep the returned Subscription to
     * cancel the call.
     */
    public Subscription getStrings(final String application, final String locale, Action0 onLoadComplete, Action1<Throwable> onError) {
        return Observable
                .defer(new Func0<Observable<Map<String, String>>>() {
                    @Override
                    public Observable<Map<String, String>> call() {
                        return anRetrofit.getService().getStrings(application, locale);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnCompleted(onLoadComplete)
                .doOnError(onError)
                .subscribe(new Action1<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> stringStringMap) {
                        Log.d(TAG, "downloaded strings = "+stringStringMap.size());
                        // Starting from baseMap means a download only overrides entries: a key
                        // missing from the response keeps its resource value, and keys found only
                        // in the download are added.
                        Map<String, String> newMap = new HashMap<>();
                        newMap.putAll(baseMap);
                        for (Map.Entry<String, String> e: stringStringMap.entrySet()) {
                            newMap.put(e.getKey().toLowerCase(), e.getValue());
                        }
                        stringsMap = newMap;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    public static StringsManager getInstance() {
        return instance;
    }

    public String getString(int stringId) {
        // Looks up the resource entry name without lowercasing it, so a downloaded override only
        // matches names that are already lowercase.
        String key = context.getResources().getResourceEntryName(stringId);
        String value = null;
        if (stringsMap != null && key != null) value = stringsMap.get(key);
        if (value == null) value = context.getString(stringId);
        return value;
    }

    /**
     * Example: getString("Title") looks up "title"; if that is absent, it resolves the resource
     * named "title". If no such resource exists, the id is 0, getResourceEntryName throws, and the
     * result is "string:Title".
     */
    public String getString(String key) {
        String value = null;
        String original = key;
        if (key != null) key = key.toLowerCase();
        if (stringsMap != null && key != null) value = stringsMap.get(key);
        if (value == null) {
            try {
                value = getStringResourceByName(key);
            } catch (Exception e) {
                value = "string:"+original;
            }
        }
        return value;
    }

    /**
     * Gets the string resource.
     *
     * @param aString       the resource name
     * @return      the string matching the input
     */
    private String getStringResourceByName(String aString) {
        String packageName = R.class.getPackage().getName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Returns the map currently published; a later download replaces the reference but leaves this
     * map as it is.
     */
    public static Map<String, String> getStringsMap() {
        return stringsMap;
    }
}
