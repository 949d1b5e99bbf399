/*
 * Shows a failed-initialization screen with the app name, the launcher icon as logo and as a
 * blurred background, an error message, a retry button and, when a phone number is configured, a
 * call button. generateView binds the widgets, fills the text and listeners and loads the images.
 * onViewCreated then subscribes to Initializer results on the first layout change. The retry
 * button and that subscription share isRefreshing: a tap sets it and starts the progress circle,
 * and a false result clears it and ends the animation. clean drops the subscription before the
 * superclass cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.ctl;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.utils.StringUtil;
import com.bumptech.glide.request.RequestOptions;
import com.github.jorgecastilloprz.FABProgressCircle;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Subscription;
import rx.functions.Action1;

public class InitializationFailedView extends UIComponent {

    public static final String TYPENAME = "call_to_listen_view";
    private FloatingActionButton retryBtn;
    private ImageView backgroundPoster;
    private ImageView stationLogo;
    private TextView stationName;
    private FABProgressCircle fabProgressCircle;
    private TextView errorMessage;
    private TextView ctlButton;
    private TextView ctlMessage;
    /**
     * Blocks a second retry while one is running. Only a false initialization result clears it, so
     * after a true result later taps are ignored.
     */
    private boolean isRefreshing = false;
    /**
     * Set once on the first layout change; the null check in the layout listener keeps later
     * layout passes from subscribing again. clean resets it to null.
     */
    private Subscription initSubscription;

    public InitializationFailedView(AppCompatActivity context, UIComponent parent,
                                    FragmentManager fragmentManager, UIObject activePreviewParams,
                                    UIObject attributes) {
        super(context, parent, fragmentManager, activePreviewParams, attributes);

    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_call_to_listen, null, false);
        retryBtn = (FloatingActionButton) view.findViewById(R.id.refresh_btn);
        backgroundPoster = (ImageView) view.findViewById(R.id.background_poster);
        stationLogo = (ImageView) view.findViewById(R.id.station_logo);
        fabProgressCircle = (FABProgressCircle) view.findViewById(R.id.fab_circle);
        stationName = (TextView) view.findViewById(R.id.station_name);
        errorMessage = (TextView) view.findViewById(R.id.error_message);

        // Also binds ctlButton and ctlMessage; these widgets are looked up only here.
        showCTLInformation(view);

        setStrings();
        setClickListeners();
        loadContent();

        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The subscription is made on a layout change rather than directly here, and only while
        // none exists.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (initSubscription == null) {
                    initSubscription = Initializer.getInstance().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            log("initialize result", aBoolean.toString());
                            // Only failures are handled. Clearing the flag re-enables the retry
                            // button, and beginFinalAnimation ends the circle started by the retry
                            // tap.
                            if (!aBoolean) {
                                isRefreshing = false;
                                fabProgressCircle.beginFinalAnimation();
                            }
                        }
                    });
                }
            }
        });

    }

    private void showCTLInformation(View view) {
        //CTL
        ctlButton = (TextView) view.findViewById(R.id.ctl_button);
        ctlMessage = (TextView) view.findViewById(R.id.ctl_message);

        String phoneNr = getContext().getString(R.string.cfg_ctl_phone);
        // With no configured number, both call widgets are hidden and no click listener is
        // attached.
        if (StringUtil.isStringEmpty(phoneNr)) {
            ctlButton.setVisibility(View.GONE);
            ctlMessage.setVisibility(View.GONE);
        } else {
            ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_ctl_message_offline));
            ctlButton.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));
            ctlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read again at click time instead of using the value checked
                    // above.
                    String phoneNr = getContext().getString(R.string.cfg_ctl_phone);
                    CTLManager.getInstance().call(getContext(), getFragmentManager(), null, phoneNr);
                }
            });
        }
    }

    private void setStrings() {
        stationName.setText(StringsManager.getInstance().getString(R.string.app_name));
        errorMessage.setText(StringsManager.getInstance().getString(R.string.an_network_error_offline));
    }

    private void setClickListeners() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the progress circle and the initializer calls, so a
                // second tap during this retry falls through.
                if (!isRefreshing) {
                    isRefreshing = true;
                    fabProgressCircle.show();
                    // Initializer.clean runs before getInstance().retryInitialization; the result
                    // is reported through the subscription made in onViewCreated.
                    Initializer.clean();
                    Initializer.getInstance().retryInitialization();

                }
            }
        });
    }

    private void loadContent() {
        // Images load only while the activity is not finishing. Any exception from the Glide calls
        // is logged and swallowed, so view creation still returns the view.
        if (!isFinished()) {
            try {
                GlideManager.getGlide(getContext(),
                        R.mipmap.ic_launcher).into(stationLogo);
                // The same launcher icon is loaded a second time, blurred, as the background.
                GlideManager.getGlide(getContext(),
                        R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(new BlurTransformation())).into(backgroundPoster);
            } catch (Exception e) {
                Log.d(TAG, "error loading images, probably activity is finished", e);
            }
        }
    }

    @Override
    public void clean() {
        // Unsubscribing stops later results from touching the progress circle after cleanup.
        // Nulling the field lets a later layout change subscribe again.
        if (initSubscription != null) {
            initSubscription.unsubscribe();
            initSubscription = null;
        }

        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
