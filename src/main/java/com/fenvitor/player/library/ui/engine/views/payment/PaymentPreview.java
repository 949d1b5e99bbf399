/*
 * Fills a Preview card about premium. prepareView binds the description and buy button, draws the
 * current state, then subscribes to GeneralActionBus so that a purchase action redraws the card.
 * showState asks PlayBillingManager for the premium flag on every call instead of caching it. The
 * buy button and, for non-subscribers, a header tap both start BillingActivity. clean ends the bus
 * subscription before the base cleanup runs.
 */
package com.fenvitor.player.library.ui.engine.views.payment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Preview of the premium subscription: to a user without it, what it brings and a button to buy
 * it (through BillingActivity); to a subscriber, that the subscription is active. It switches as
 * soon as a purchase goes through.
 */
public class PaymentPreview extends Preview {
    /**
     * Returned by getTYPENAME to identify this kind of preview.
     */
    public static final String TYPENAME = "payment_preview";

    private TextView description;
    private Button buyButton;
    /**
     * Bus subscription made in prepareView; it is null before that and again after clean.
     */
    private Subscription actionSubscription;

    public PaymentPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected int getViewId() {
        return R.layout.an_payment_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.payment_content;
    }

    @Override
    protected void prepareView(View v) {
        description = (TextView) v.findViewById(R.id.premium_description);
        description.setTextColor(getContentTextColor());
        buyButton = (Button) v.findViewById(R.id.buy_premium_btn);
        buyButton.setText(StringsManager.getInstance().getString(R.string.an_paywall_button_text));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPurchase();
            }
        });

        // Draws the state once right away; the subscription below only redraws when a purchase
        // action arrives.
        showState();
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
            @Override
            public void call(String action) {
                // Uses startsWith rather than equals, so any action that begins with
                // PURCHASE_PREMIUM triggers a redraw, including one with text appended.
                if (action.startsWith(GeneralActionBus.PURCHASE_PREMIUM)) {
                    showState();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Bus errors are only printed, and the card keeps whatever state it last showed.
                throwable.printStackTrace();
            }
        });
    }

    private void showState() {
        // Premium users see the active text and no button. Everyone else sees the configured
        // "description" attribute, with the paywall string passed as its fallback, and the buy
        // button.
        if (PlayBillingManager.getInstance().isPremiumUser()) {
            description.setText(StringsManager.getInstance().getString(R.string.an_payment_active));
            buyButton.setVisibility(View.GONE);
        } else {
            description.setText(getUIAttributeStringValue("description",
                    StringsManager.getInstance().getString(R.string.an_paywall_description)));
            buyButton.setVisibility(View.VISIBLE);
        }
    }

    private void openPurchase() {
        // Starts BillingActivity from this preview's context.
        getContext().startActivity(new Intent(getContext(), BillingActivity.class));
    }

    @Override
    protected void onHeaderClicked() {
        // For a subscriber a header tap does nothing, since there is nothing left to buy.
        if (!PlayBillingManager.getInstance().isPremiumUser()) {
            openPurchase();
        }
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_paywall_header));
    }

    @Override
    public void clean() {
        // Unsubscribing before super.clean keeps bus events from calling showState on views that
        // are being torn down.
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
