/*
 * Shows the premium subscription screen and reports each user action on it to analytics. On
 * creation it binds its views and fills them with localized text. Cancel closes the screen, and
 * purchase asks PlayBillingManager to start the subscription flow. While the screen lives, two Rx
 * subscriptions run: one waits for the "purchase_premium" action on GeneralActionBus and then
 * closes the screen, and the other receives SKU details and rewrites the button and price text
 * with the billing period and the price. Both are released in onDestroy.
 * PlayBillingManager.initialize must have run first, because getInstance() is used without a null
 * check.
 */
package com.fenvitor.player.library.billing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.playerlibrary.model.Event;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

import rx.Subscription;

public class BillingActivity extends AppCompatActivity {

    private static final String TAG = BillingActivity.class.getSimpleName();


    private View cancelBtn;
    private TextView title;
    private TextView subtitle;
    private TextView priceTag;
    private TextView noadsHeader;
    private TextView noadsDescription;
    private TextView supportHeader;
    private TextView supportDescription;
    private Button purchaseBtn;
    private TextView termsBtn;

    /**
     * Both subscriptions are kept so that onDestroy can release them. The bus and the billing
     * manager's subject outlive this activity and would otherwise keep calling into its views.
     */
    private Subscription actionSubscription;
    private Subscription skuDetailsSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_billing_activity);

        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.premium);

        cancelBtn = findViewById(R.id.cancel_btn);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        priceTag = findViewById(R.id.price_tag);
        noadsHeader = findViewById(R.id.noads_header);
        noadsDescription = findViewById(R.id.noads_description);
        supportHeader = findViewById(R.id.support_header);
        supportDescription = findViewById(R.id.support_description);
        purchaseBtn = findViewById(R.id.purchase_btn);
        termsBtn = findViewById(R.id.terms_btn);

        // Records PURCHASE_CANCEL with the last station id before closing, so the analytics event
        // is sent even though the screen goes away.
        cancelBtn.setOnClickListener(v -> {
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(),  Event.NameEnum.PURCHASE_CANCEL);
            finish();
        });

        // Only records the attempt and starts the flow. The screen stays open until the manager
        // posts "purchase_premium" on the bus.
        purchaseBtn.setOnClickListener(v->{
            AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_PREMIUM);
            PlayBillingManager.getInstance().initSubscriptionFlow();
        });


        // Only "purchase_premium" is acted on. Any other string posted on the shared bus falls
        // through the switch and is ignored.
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(s -> {
            switch (s) {
                case "purchase_premium":
                    AnalyticsManager.getInstance().trackPurchaseAction(ApplicationManager.getLastStationId(), Event.NameEnum.PURCHASE_RESULT_OK);
                    finish();
                    break;
            }
        }, throwable -> {
            ThrowableExtension.printStackTrace(throwable);
        });

        // The manager returns a replay subject observed on the main thread. Details fetched
        // earlier are therefore delivered again to this subscriber, and the views can be updated
        // directly in the callback.
        skuDetailsSubscription = PlayBillingManager.getInstance()
                .getSubscriptionDetails()
                .subscribe(skuDetails -> {
                    // Fallback label, used when the period string is missing or cannot be parsed.
                    String duration = "30 days";
                    try {
                        PeriodFormatter format = ISOPeriodFormat.standard();
                        Period d = format.parsePeriod(skuDetails.getSubscriptionPeriod());
                        // Worked examples: "P1M" gives "1 month", "P3M" gives "3 months", and
                        // "P7D" has zero months, so it gives "7 days".
                        if (d.getMonths() > 0) {
                            if (d.getMonths() > 1) {
                                duration = (d.getMonths() + " months");
                            } else {
                                duration = (d.getMonths() + " month");
                            }
                        } else {
                            duration = (d.getDays() + " days");
                        }
                    } catch (Exception e) { ThrowableExtension.printStackTrace(e); }

                    Log.d(TAG, "got SKU details: " + skuDetails.toString());

                    // Update the UI
                    purchaseBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_button_text).replace("%@", duration));
                    // The localized templates use "%@" as the placeholder, filled with the period
                    // on the button and with the store-formatted price here.
                    priceTag.setText(StringsManager.getInstance().getString(R.string.an_paywall_description).replace("%@", skuDetails.getPrice()));
                }, throwable -> {
                    ThrowableExtension.printStackTrace(throwable);
                });

        // Runs before any SKU details arrive, because main-thread delivery is posted for later.
        // The button and price therefore show the raw templates first and are overwritten once
        // details come in.
        setStrings();
    }






    /**
     * Sets each view to its localized string. The button and the price tag get their templates
     * unfilled; the SKU callback replaces them.
     */
    private void setStrings() {
        title.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
        subtitle.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));
        priceTag.setText(StringsManager.getInstance().getString(R.string.an_paywall_description));
        noadsHeader.setText(StringsManager.getInstance().getString(R.string.an_paywall_noads_header));
        noadsDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_noads_text));
        supportHeader.setText(StringsManager.getInstance().getString(R.string.an_paywall_support_header));
        supportDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_support_text));
        purchaseBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_button_text));
        termsBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_tandc_text));
    }




    @Override
    protected void onDestroy() {
        // Each subscription is unsubscribed and cleared at most once, and a null field is skipped.
        if(skuDetailsSubscription != null) {
            skuDetailsSubscription.unsubscribe();
            skuDetailsSubscription = null;
        }
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }
        super.onDestroy();
    }
}
