/*
 * Builds one UI component from a JSON description passed in the VIEW_JSON intent extra and shows
 * it in the activity's content frame. initialize parses the JSON into a UIObject, asks
 * UIComponentFactory for the component named by its typename attribute, and adds the component's
 * view. Back presses go to the component first, and onDestroy cleans it up. The TopMenuHolder and
 * StationSelector callbacks do nothing here.
 */
package com.fenvitor.player.library.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.StationSelector;
import com.fenvitor.player.library.ui.engine.layouts.TopMenuHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDemoActivity extends  AppCompatActivity implements TopMenuHolder, StationSelector {
    /**
     * Intent extra key holding the JSON text of the view to build.
     */
    public static final String VIEW_JSON = "view_json";
    private String TAG = getClass().getSimpleName();

    private UIComponent uiComponent;
    private FrameLayout content;

    /**
     * Parse errors are only printed and the activity stays open, with uiComponent left null if it
     * was not created.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        try {
            initialize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    public  void initialize() throws IOException, JSONException {
        Log.d(TAG, "initialize");

        setContentView(R.layout.an_single_screen_activity);
        // The shared layout's loading view is hidden at once because the component is built
        // synchronously.
        findViewById(R.id.loading_view).setVisibility(View.GONE);

        content = (FrameLayout) findViewById(R.id.activity_content);

        String json = getIntent().getStringExtra(VIEW_JSON);
        UIObject obj = JSONParser.parseJSON(new JSONObject(json));

        // The typename attribute picks the component type. Its params and private params are
        // passed on together with this activity and the support fragment manager.
        uiComponent = UIComponentFactory.getUIComponent(
                obj.getAttribute("typename").getValue().toString(), obj.getParams(), obj.getPrivateParams(), this, null, getSupportFragmentManager());
        content.addView(uiComponent.getView());


    }


    @Override
    public void onBackPressed() {
        // The component gets the back press first and consumes it by returning true; otherwise, or
        // with no component, the activity handles it.
        if (uiComponent == null || !uiComponent.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an initialize that failed before the component was created.
        if (uiComponent != null) {
            uiComponent.clean();
            uiComponent = null;
        }


    }




    /////////////////////////////////////////////////
    // TopMenuHolder and StationSelector methods
    /////////////////////////////////////////////////
    @Override
    public void openTopMenu() {

    }

    @Override
    public void closeTopMenu() {

    }

    @Override
    public void showStationSelector() {

    }

    /**
     * Tells callers the top area cannot scroll.
     */
    @Override
    public boolean isTopScrollable() {
        return false;
    }



}
