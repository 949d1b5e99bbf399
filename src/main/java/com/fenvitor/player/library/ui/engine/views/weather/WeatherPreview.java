/*
 * Shows a city's current temperature and name by inflating a small layout and subscribing to
 * WeatherManager updates for the configured city. generateView wires the two text views and opens
 * the subscription. Each update goes through showWeather, which writes into those views. clean
 * ends the subscription and drops the views. Without a city id, no view is built and no
 * subscription is made.
 */
package com.fenvitor.player.library.ui.engine.views.weather;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.weather.WeatherManager;
import com.fenvitor.player.library.managers.weather.model.CurrentWeather;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Current temperature (in degrees Fahrenheit) of the station's city, refreshed hourly by the
 * weather manager.
 * parameters:
 * L - city_id: the weather service's id of the station's city
 * L - text_color
 */
public class WeatherPreview extends UIComponent {
    public static final String TYPENAME = "weather_preview";

    /**
     * Read once in the constructor; null means the component shows nothing.
     */
    private String cityId;
    private Subscription subscription;
    private TextView temperature;
    private TextView city;

    public WeatherPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        cityId = getUIAttributeStringValue("city_id", null);
    }

    @Override
    protected View generateView() {
        // no city, nothing to show
        if (cityId == null) {
            return null;
        }

        // Inflated without a parent, so the layout's root layout params are not applied by
        // inflate.
        View view = getLayoutInflater().inflate(R.layout.an_weather_preview, null);
        temperature = view.findViewById(R.id.temperature);
        city = view.findViewById(R.id.city);

        // Both texts share one colour: the text_color attribute, or else the library's detail text
        // colour.
        int textColor = getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color));
        temperature.setTextColor(textColor);
        city.setTextColor(textColor);

        // Kept so clean can end it. Without unsubscribing, updates would keep reaching this
        // component after it is cleaned.
        subscription = WeatherManager.getInstance().subscribe(cityId, new Action1<CurrentWeather>() {
            @Override
            public void call(CurrentWeather currentWeather) {
                showWeather(currentWeather);
            }
        });
        return view;
    }

    /**
     * A failed reading (null) leaves the last one shown.
     */
    private void showWeather(CurrentWeather currentWeather) {
        // Skips updates that arrive after clean (temperature is null) and readings with no
        // temperature, leaving the last shown value in place.
        if (temperature == null || currentWeather == null || currentWeather.getMain() == null
                || currentWeather.getMain().getTemp() == null) {
            return;
        }
        // Rounded to a whole number and formatted with the US locale, so 71.6 gives "72°F".
        temperature.setText(String.format(Locale.US, "%d\u00b0F", Math.round(currentWeather.getMain().getTemp())));
        city.setText(currentWeather.getName());
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        // Ends the subscription, then nulls the views so that any late update stops at the null
        // check in showWeather.
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        temperature = null;
        city = null;
    }
}
