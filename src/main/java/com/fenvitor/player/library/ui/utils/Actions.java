package com.fenvitor.player.library.ui.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Utility class for various actions
 */
public class Actions {
    private static final String TAG = Actions.class.getSimpleName();

    /**
     * Open phone dialer and put the phone nr. into it
     *
     * @param context
     * @param szPhoneNumber
     */
    public static void openPhoneDialer(Context context, String szPhoneNumber) {
        //--- starting the dialer activity may fail, so we catch it
        try {
            // ACTION_DIAL only fills in the number; the user still has to start the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + szPhoneNumber));

            if (canHandlePhoneIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                showCallErrorToast(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building or starting the intent ends in the same toast as an
            // unsupported device.
            showCallErrorToast(context);
        }
    }

    private static void showCallErrorToast(Context context) {
        Toast.makeText(context, "dialUnable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens browser and navigate to the desired url
     *
     * @param context
     * @param url
     */
    public static void invokeSystemBrowser(Context context, String url) {
        try {
            // Parse or launch failures, such as no app for the url, are only logged and the user
            // sees nothing.
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browseIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens an email
     *
     * @param context
     * @param szEmail
     */
    public static void sendEmail(Context context, String szEmail) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{szEmail});

        // The message/rfc822 type narrows the chooser to apps that handle email. The address goes
        // in EXTRA_EMAIL as a one-element array.
        i.setType("message/rfc822");
        context.startActivity(Intent.createChooser(i, "Choose an Email client :"));
    }

    /**
     * Open a sms message
     *
     * @param context
     * @param szPhone
     */
    public static void sendSms(Context context, String szPhone) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on an "sms:" uri opens the messaging app with the number filled in; nothing
        // is sent.
        sendIntent.setData(Uri.parse("sms:" + szPhone));
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check if we can handle a phone intent
     *
     * @param context
     * @param intent
     * @return
     */
    private static boolean canHandlePhoneIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> resultInfos = manager.queryIntentActivities(intent, 0);
        // Dialing needs both an activity that resolves ACTION_DIAL and the telephony feature.
        // Devices lacking either get the error toast instead.
        return !resultInfos.isEmpty() && manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Check if a certain package is installed
     *
     * @param context
     * @param packagename
     * @return
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed;

        try {
            // Only whether NameNotFoundException is thrown matters; the returned info is
            // discarded.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Execute the action of a social item (web page, dialer, mail, sms, whatsapp, reporter, feed, donate)
     *
     * @param uiComponent
     * @param socialItem
     * @param station
     */
    public static void executeSocialAction(UIComponent uiComponent, SocialItem socialItem, Station station) {
        String action = socialItem.getUrl();
        // A null url does nothing and is not tracked. Any other url is tracked, even when no
        // prefix below matches.
        if (action != null) {
            if (action.startsWith("http")) {
                //--- show it in an embedded web view
                UIObject webUiObject = WebView.createUIObject(uiComponent, action);
                uiComponent.openView(webUiObject);

            } else if (action.startsWith("dialm")) {
                //--- warn the user, then open the system dialer with the phone nr.
                openPhoneDialerWithMessage(uiComponent.getContext(), action.substring(8));

            } else if (action.startsWith("dial")) {
                //--- open the dialer with prefilled nr.
                openPhoneDialer(uiComponent.getContext(), action.substring(7));

            } else if (action.startsWith("mailto")) {
                //--- open the send email intent and prefill the email
                sendEmail(uiComponent.getContext(), action.substring(9));

            } else if (action.startsWith("sms")) {
                //--- open the sms with prefilled nr.
                sendSms(uiComponent.getContext(), action.substring(6));
            } else if (action.startsWith("whatsapp")) {
                //--- open the whatsapp app to send a message, fall back to sms
                if (isPackageInstalled(uiComponent.getContext(), "com.whatsapp")) {
                    // Both branches drop the same 11 characters, so the same number reaches
                    // WhatsApp or the SMS app.
                    sendWhatsAppMessage(uiComponent.getContext(), action.substring(11));
                } else {
                    sendSms(uiComponent.getContext(), action.substring(11));
                }

            } else if (action.startsWith("ireport")) {
                //--- show the i-reporter
                UIObject reporterUiObject = ReporterView.createUIObject(uiComponent);
                uiComponent.openView(reporterUiObject);

            } else if (action.startsWith("feed")) {
                //--- start rss feed
                String rssSource;
                if (!action.contains("http")) {
                    rssSource = action.replaceFirst("feed", "http");
                } else {
                    rssSource = action.substring(7);
                }
                Source source = new Source("rss", rssSource, null);
                Set<Source> items = Collections.singleton(source);
                UIObject newsListUiObject = NewsList.createUIObject(uiComponent, items, socialItem.getName());
                uiComponent.openView(newsListUiObject);
            } else if (action.startsWith("donate")) {
                String donateActionURL;
                if (!action.contains("http")) {
                    donateActionURL = action.replaceFirst("donate", "http");
                } else {
                    donateActionURL = action.substring(9);
                }
                invokeSystemBrowser(uiComponent.getContext(), donateActionURL);
            }

            //--- track this event
            AnalyticsManager.getInstance().trackSocialAction(station, socialItem);
        }
    }

    /**
     * Show a DialogFragment that warns the user before opening the phone dialer
     *
     * @param activity
     * @param szPhoneNumber
     */
    private static void openPhoneDialerWithMessage(final AppCompatActivity activity, String szPhoneNumber) {
        DialWarningDialog dialog = DialWarningDialog.newInstance(szPhoneNumber);
        // The dialog needs a support fragment manager, hence the AppCompatActivity parameter.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Opens the whatsapp app
     *
     * @param context
     * @param phone
     */
    private static void sendWhatsAppMessage(Context context, String phone) {
        Log.d(TAG, "send whatsapp message to " + phone);
        Uri uri = Uri.parse("smsto:" + phone);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        // setPackage pins the intent to WhatsApp, so no other app can receive it. The caller
        // checks that the package is installed before coming here.
        i.setPackage("com.whatsapp");
        context.startActivity(i);
    }

    /**
     * Return the name of a action based on it's url
     *
     * @param url
     * @return String - might be null
     */
    public static String getActionName(String url) {
        String actionName = null;

        // url must be non-null. An http url naming none of the four sites returns null. "dialm"
        // urls map to "Dial" because they also start with "dial".
        if (url.startsWith("http")) {
            if (url.contains("facebook")) {
                actionName = "Facebook";
            } else if (url.contains("twitter")) {
                actionName = "Twitter";
            } else if (url.contains("youtube")) {
                actionName = "Youtube";
            } else if (url.contains("plus.google")) {
                actionName = "Google+";
            }
        } else if (url.startsWith("dial")) {
            actionName = "Dial";
        } else if (url.startsWith("mailto")) {
            actionName = "Mail";
        } else if (url.startsWith("sms")) {
            actionName = "Sms";
        } else if (url.startsWith("whatsapp")) {
            actionName = "Whatsapp";
        } else if (url.startsWith("ireport")) {
            actionName = "IReport";
        } else if (url.startsWith("feed")) {
            actionName = "Feed";
        } else if (url.startsWith("poll")) {
            actionName = "Poll";
        } else if (url.startsWith("donate")) {
            actionName = "Donate";
        }

        return actionName;
    }

    /**
     * A dialog fragment that warns you that by pressing OK you will be redirected to a phone
     */
    public static class DialWarningDialog extends DialogFragment {
        private static final String KEY_PHONE = "phone";

        public static DialWarningDialog newInstance(String szPhoneNr) {
            DialWarningDialog frag = new DialWarningDialog();
            Bundle args = new Bundle();
            // The number goes in the arguments bundle rather than a field, so it survives the
            // system recreating the fragment through its no-argument constructor.
            args.putString(KEY_PHONE, szPhoneNr);

            frag.setArguments(args);
            return frag;
        }

        @Override
        public
        @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments, so the number is present after recreation as well.
            final String phone = getArguments().getString(KEY_PHONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(StringsManager.getInstance().getString(R.string.an_dial_warning_message));
            builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //--- open the dialer
                            openPhoneDialer(getActivity(), phone);
                        }
                    });

            builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel),
                    new DialogInterface.OnClickListener() {
                        // An empty listener is enough because the AlertDialog dismisses itself on
                        // a button click.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
