/*
 * Builds a settings panel that shows either a purchase entry or the current subscription's name
 * and renewal day. generateView inflates the layout, makes the purchase row open BillingActivity,
 * and picks a branch from PlayBillingManager's premium flag. A non-premium user gets a bus
 * subscription that switches to the premium display when a purchase_premium action arrives, and
 * clean releases it. displayPremiumView fetches the SKU details, checks them against the stored
 * purchase, and derives the period label and renewal date from the ISO 8601 period string.
 */
package com.fenvitor.player.library.billing;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

import rx.Subscription;

//administrable component for premium subscriptions data
public class PremiumSettingsView extends UIComponent {
    /**
     * Type key returned by getTYPENAME.
     */
    public static final String TYPENAME = "premium_admin";

    private View premiumView;
    private TextView subsName;
    private TextView subsRenewal;
    private TextView goPremium;
    private TextView premiumDescription;

    /**
     * Set only in the non-premium branch of generateView and released in clean; it stays null for
     * users who are already premium.
     */
    private Subscription actionSubscription;

    /**
     * Row that starts the purchase flow; it is made visible only in the non-premium branch and
     * hidden as soon as premium details are requested.
     */
    private View purchaseView;

    public PremiumSettingsView(AppCompatActivity context, UIComponent _parentElement, FragmentManager _fragmentManager, UIObject _properties, UIObject _privateProperties) {
        super(context, _parentElement, _fragmentManager, _properties, _privateProperties);
    }

    @Override
    protected View generateView() {
        View generalView = getLayoutInflater().inflate(R.layout.an_premium_settings, null);
        premiumView = generalView.findViewById(R.id.premium_view);
        purchaseView = generalView.findViewById(R.id.purchase_view);
        subsName = (TextView) generalView.findViewById(R.id.subscription_name);
        subsRenewal = (TextView) generalView.findViewById(R.id.subscription_renewal);
        goPremium = (TextView) generalView.findViewById(R.id.go_premium);
        premiumDescription = (TextView) generalView.findViewById(R.id.premium_description);

        // A tap starts BillingActivity from the component's context; the purchase result comes
        // back only through the action bus.
        purchaseView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), BillingActivity.class);
            getContext().startActivity(intent);
        });

        if (PlayBillingManager.getInstance().isPremiumUser()) {
            displayPremiumView();
        } else {
            // Matches by prefix, so any bus action beginning with purchase_premium, including one
            // with a suffix, switches the panel to the premium display.
            actionSubscription = GeneralActionBus.getInstance().observe()
                    .subscribe(s -> {
                        if (s.startsWith("purchase_premium")) {
                            displayPremiumView();
                        }
                    }, Throwable::printStackTrace);

            purchaseView.setVisibility(View.VISIBLE);
        }

        // Both branches end here, so the header and description text are set whether or not the
        // user is premium.
        goPremium.setText(StringsManager.getInstance().getString(R.string.an_paywall_header));
        premiumDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_subheader));
        return generalView;
    }

    private void displayPremiumView() {
        purchaseView.setVisibility(View.GONE);
        // Each call starts a new SKU details request. The panel is filled only when the stored
        // purchase's SKU equals the details' SKU, ignoring case; otherwise only an error is logged
        // and the premium view stays hidden.
        PlayBillingManager.getInstance().getSubscriptionDetails()
                .subscribe((SkuDetails skuDetails) -> {
                    Purchase p = PlayBillingManager.getInstance().getPurchaseDetails();

                    if (!p.getSku().equalsIgnoreCase(skuDetails.getSku())) {
                        Log.e(TAG, "Mismatch in SKU id. Please check billing manager logic");
                    } else {
                        // Fallback label used when the period cannot be parsed; renewal then keeps
                        // its null value.
                        String period = "30 days";
                        String renewal = null;
                        try {
                            PeriodFormatter isoPeriodFormatter = ISOPeriodFormat.standard();
                            Period d = isoPeriodFormatter.parsePeriod(skuDetails.getSubscriptionPeriod());
                            // Months take priority over days: P1M gives "1 month", P3M gives "3
                            // months", and P7D, which has zero months, gives "7 days".
                            if (d.getMonths() > 0) {
                                if (d.getMonths() > 1)
                                    period = d.getMonths() + " months";
                                else
                                    period = d.getMonths() + " month";
                            } else {
                                period = d.getDays() + " days";
                            }
                            // Adds the period's days, months and millis to the purchase time in
                            // the default time zone. A purchase on 31 Jan with P1M renews on the
                            // last day of February, because Joda's plusMonths clamps to the
                            // month's end.
                            Date renewalDate = new DateTime(p.getPurchaseTime())
                                    .plusDays(d.getDays())
                                    .plusMonths(d.getMonths())
                                    .plusMillis(d.getMillis())
                                    .toDate();
                            // Only the day and the short month name are kept, as in "05 Mar", in
                            // the device's default locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                            renewal = sdf.format(renewalDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //display premium
                        premiumView.setVisibility(View.VISIBLE);
                        subsName.setText(StringsManager.getInstance().getString(R.string.an_paywall_settings_product) + " (" + period + ")");
                        subsRenewal.setText(StringsManager.getInstance().getString(R.string.an_paywall_settings_renewal) + " " + renewal);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    @Override
    public void clean() {
        // The null check covers the premium branch, where no subscription was made, and a second
        // call to clean.
        if (actionSubscription != null) {
            actionSubscription.unsubscribe();
            actionSubscription = null;
        }

        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
