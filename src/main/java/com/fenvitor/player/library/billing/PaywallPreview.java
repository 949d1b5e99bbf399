/*
 * Shows a premium promotion block inside a Preview list. It inflates a paywall layout, applies
 * localized text and theme colors, and opens BillingActivity when the buy button or the purchase
 * area is tapped. The block collapses to zero height when the user is already premium, and again
 * whenever anything is posted on GeneralActionBus. That bus subscription is released in clean()
 * before the parent clean runs. The header is hidden by default.
 */
package com.fenvitor.player.library.billing;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Subscription;

public class PaywallPreview extends Preview {

    public final static String TYPENAME = "paywall_preview";

    private TextView goPremium;
    private TextView premiumDescription;
    private ImageView ribbon;
    private ImageView star;
    private Button buyBtn;

    /**
     * Held only so that clean() can unsubscribe from the shared bus.
     */
    private Subscription actionSubscription;

    public PaywallPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected int getViewId() {
        return R.layout.an_paywall_preview;
    }

    @Override
    protected void prepareView(View v) {
        // An already-premium user gets a hidden, zero-height block, yet the views, texts and
        // listeners below are still set up.
        if (PlayBillingManager.getInstance().isPremiumUser()) {
            v.setVisibility(View.GONE);
            setHeight(0);
        }

        goPremium = v.findViewById(R.id.go_premium);
        premiumDescription = v.findViewById(R.id.premium_description);
        ribbon = v.findViewById(R.id.ribbon);
        star = v.findViewById(R.id.star);
        buyBtn = v.findViewById(R.id.buy_premium_btn);

        // Any string posted on the bus collapses the block, not only "purchase_premium". Nothing
        // in this class makes it visible again.
        actionSubscription = GeneralActionBus.getInstance().observe().subscribe(s -> {
            v.setVisibility(View.GONE);
            setHeight(0);

        }, ThrowableExtension::printStackTrace);

        goPremium.setText(StringsManager.getInstance().getString(R.string.an_paywall_preview_title));
        premiumDescription.setText(StringsManager.getInstance().getString(R.string.an_paywall_preview_noads_text));
        buyBtn.setText(StringsManager.getInstance().getString(R.string.an_paywall_preview_button));


        // The view with id "all" is always hidden in this block.
        v.findViewById(R.id.all).setVisibility(View.GONE);
        // Colors come from the UI attributes "title_text_color" and "indicator_color". The ribbon
        // image is tinted with a color filter rather than replaced.
        goPremium.setTextColor(getUIAttributeColorValue("title_text_color"));
        premiumDescription.setTextColor(getContentTextColor());
        ribbon.setColorFilter(getUIAttributeColorValue("indicator_color"));
        // The button and the whole purchase area both open the same BillingActivity, so a tap
        // anywhere on the block leads to the paywall.
        buyBtn.setOnClickListener(v1->{
            Intent intent = new Intent(getContext(), BillingActivity.class);
            getContext().startActivity(intent);
        });

        v.findViewById(R.id.purchase_view).setOnClickListener(v1->{
            Intent intent = new Intent(getContext(), BillingActivity.class);
            getContext().startActivity(intent);
        });

    }

    @Override
    protected void onHeaderClicked() {

    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    @Override
    public boolean getDefaultHideHeader() {
        // The block has no visible header by default, which matches the empty onHeaderClicked.
        return true;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    @Override
    public void clean() {
        // Unsubscribes before the parent clean so that a late bus post cannot touch a view that is
        // being torn down.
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

    @Override
    public String getTitle() {
        // The "title" UI attribute wins; without it, the localized paywall header title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_paywall_preview_header_title) );
    }
}
