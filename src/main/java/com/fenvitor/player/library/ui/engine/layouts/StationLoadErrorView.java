/*
 * An abstract error screen for a station that failed to load. The constructor inflates the layout
 * and fills in the station name, offline messages, logos and a blurred background. It also adds an
 * optional link to a previous station and an optional call-to-listen button. The isRefreshing flag
 * lets only one retry run at a time: a click sets it, shows the progress circle and calls the
 * subclass's onRetry. The subclass must call onError on failure to clear the flag and end the
 * animation. The call button's click casts the Context to SingleScreenActivity.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.GlideRequest;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.bumptech.glide.request.RequestOptions;
import com.github.jorgecastilloprz.FABProgressCircle;

import jp.wasabeef.glide.transformations.BlurTransformation;

public abstract class StationLoadErrorView extends RelativeLayout {

    private FloatingActionButton retryBtn;
    private FABProgressCircle fabProgressCircle;
    private TextView stationName;
    private TextView errorMessage;
    private TextView ctlMessage;
    private TextView ctlButton;
    private TextView prevName;
    private ImageView backgroundPoster;
    private ImageView stationLogo;
    private ImageView prevImage;
    /**
     * True from a retry click until onError, and further clicks are ignored while it is set;
     * nothing in this class clears it after a successful retry.
     */
    private boolean isRefreshing = false;
    private Station station;
    private Station prevStation;

    public StationLoadErrorView(Context context, Station station, Station prevStation) {
        super(context);
        this.station = station;
        this.prevStation = prevStation;
        // Inflating with this as root attaches the layout's children, so the findViewById lookups
        // below can find them.
        inflate(context, R.layout.an_station_load_error, this);

        retryBtn = (FloatingActionButton) findViewById(R.id.refresh_btn);
        backgroundPoster = (ImageView) findViewById(R.id.background_poster);
        stationLogo = (ImageView) findViewById(R.id.station_logo);
        ctlButton = (TextView) findViewById(R.id.ctl_button);
        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fab_circle);
        stationName = (TextView) findViewById(R.id.station_name);
        errorMessage = (TextView) findViewById(R.id.error_message);
        ctlMessage = (TextView) findViewById(R.id.ctl_message);
        prevName = (TextView) findViewById(R.id.prev_name);
        prevImage = (ImageView) findViewById(R.id.prev_image);

        // These setup calls come after every lookup because each one writes into the view fields
        // found above.
        setStrings();
        setImages();

        setPrevious();
        setCtlButton();
        setRetryAction();
    }

    private void setRetryAction() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops repeated taps from starting overlapping retries while one is in progress.
                if (!isRefreshing) {
                    isRefreshing = true;
                    fabProgressCircle.show();
                    onRetry();
                }
            }
        });
    }

    /**
     * Called during onRetry method when an error occurs
     */
    public void onError() {
        // Clearing the flag makes the retry button respond again.
        isRefreshing = false;
        fabProgressCircle.beginFinalAnimation();
    }

    private void setCtlButton() {
        // The call-to-listen button and its message are shown only when CTLManager has a phone
        // number for this station id; otherwise both are hidden.
        if (CTLManager.getInstance().getPhone(station.getId()) != null) {
            ctlButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is looked up again at click time rather than kept from the check
                    // above.
                    String phoneNr = CTLManager.getInstance().getPhone(station.getId());
                    // The cast to SingleScreenActivity throws ClassCastException if this view sits
                    // in any other Context.
                    CTLManager.getInstance().call(
                            StationLoadErrorView.this.getContext(),
                            ((SingleScreenActivity) getContext()).getSupportFragmentManager(),
                            null,
                            phoneNr);
                }
            });
        } else {
            ctlButton.setVisibility(View.GONE);
            ctlMessage.setVisibility(View.GONE);
        }
    }

    private void setStrings() {
        stationName.setText(station.getName());
        errorMessage.setText(StringsManager.getInstance().getString(R.string.an_network_error_offline));
        ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_ctl_message_offline));
        ctlButton.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
    }

    private void setImages() {
        // The logo loads only when the station has an images object and a non-empty logo string;
        // otherwise stationLogo keeps the layout's default.
        if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getLogo())) {
            GlideManager.getGlide(this.getContext(), station.getImages().getLogo())
                    .into(stationLogo);
        }
        // The background is always the bundled splash drawable, blurred, whatever the station.
        GlideRequest<Drawable> glide = GlideManager.getGlide(this.getContext(), Integer.valueOf(R.drawable.splash_bg));
        glide.apply(
                RequestOptions.bitmapTransform(new BlurTransformation())).into(backgroundPoster);
    }

    private void setPrevious() {
        // With no previous station, the whole previous-station section is hidden.
        if (prevStation != null) {
            prevName.setText(prevStation.getName());
            if (prevStation.getImages() != null && !StringUtil.isStringEmpty(prevStation.getImages().getLogo())) {
                GlideManager.getGlide(this.getContext(), prevStation.getImages().getLogo())
                        .into(prevImage);
            }
            findViewById(R.id.prev).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new SingleScreenActivity for the previous station, passing its id as
                    // the extra.
                    Intent intent = new Intent(getContext(), SingleScreenActivity.class);
                    intent.putExtra(SingleScreenActivity.KEY_STATION_ID, prevStation.getId());
                    getContext().startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.prev).setVisibility(View.GONE);
        }
    }

    /**
     * handle the actual refresh logic (including error handling)
     */
    protected abstract void onRetry();
}
