/*
 * Builds an ad slot that inflates a native-ad layout and asks the ads manager to fill it when an
 * "ad_unit" attribute is set. The slot collapses once a "purchase_premium" action arrives on the
 * shared action bus. The bus subscription made while generating the view is kept so that clean()
 * can end it.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import rx.Subscription;
import rx.functions.Action1;

public class ANAdsPreview extends UIComponent {
	
	public static final String TYPENAME = "ads_preview";
	private Subscription actionSubscription;

	public ANAdsPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragment,
                        UIObject uiObject, UIObject privateParams) {
		super(context, parent, fragment, uiObject, privateParams);
	}
	
	@Override
	protected View generateView() {
		// The layout is inflated with no parent, so it only has layout params once the host
		// attaches it, and the purchase handler below resizes it through those params.
		final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.an_ad_native_master_detail, null);

		try {
			String adUnit =null;
			// A missing attribute or an empty value means no ad is requested, and the layout stays
			// empty.
			if (getUIAttribute("ad_unit")!=null) {
				adUnit = getUIAttribute("ad_unit").getStringValue();
			}
			Log.d(TAG,"load ad "+adUnit);
			if (adUnit!=null&&!adUnit.isEmpty()) {
				 AdsManager.getInstance().loadLayoutAd(view, adUnit, null);
			}

		}catch (Exception e) {
			// The exception is logged and swallowed, so the view is still returned and the bus
			// subscription is still made.
			Log.e(TAG,"failed to load ad preview: "+e.getMessage());
		}

		actionSubscription = GeneralActionBus.getInstance()
				.observe()
				.subscribe(new Action1<String>() {
							   @Override
							   public void call(String actionName) {
								   switch (actionName) {
									   case "purchase_premium":
										   // Removing the children, zeroing the height and setting
										   // GONE make the slot take no space. Any other action
										   // name is ignored.
										   view.removeAllViews();
										   view.getLayoutParams().height = 0;
										   view.setVisibility(View.GONE);
										   break;
								   }
							   }
						   }, new Action1<Throwable>() {
							   @Override
							   public void call(Throwable throwable) {
								   /** ignore */
							   }
						   }
				);

		return view;
	}

	@Override
	public void clean() {

		// The null check lets clean() run before generateView() or more than once.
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
