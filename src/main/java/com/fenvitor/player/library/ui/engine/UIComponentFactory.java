/*
 * Turns a type-name string into a newly built UI component. The static map's keys are the set of
 * accepted names, which isTypeNameValid checks. getUIComponent never reads that map: it tests the
 * name against string literals in a fixed if-else order and passes the caller's activity, parent,
 * fragment manager and two UIObjects to the constructor of the first match. Because the map and
 * the chain are kept separately, a new type has to be added to both. The map is built once when
 * the class is initialised and is only read after that, so callers need no set-up call.
 */
package com.fenvitor.player.library.ui.engine;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.admin.AdminSettingsView;
import com.fenvitor.player.library.billing.PaywallPreview;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.billing.PremiumSettingsView;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.player.library.ui.engine.views.chat.ChatListView;
import com.fenvitor.player.library.ui.engine.views.chat.ChatPreview;
import com.fenvitor.player.library.ui.engine.views.ctl.InitializationFailedView;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.news.NewsPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsSettingsView;
import com.fenvitor.player.library.ui.engine.views.news.NewsView;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsSettingsView;
import com.fenvitor.player.library.ui.engine.views.payment.PaymentPreview;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoGalleryListView;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoGalleryPreview;
import com.fenvitor.player.library.ui.engine.views.photos.PhotoListView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.player.StreamPosterView;
import com.fenvitor.player.library.ui.engine.views.posters.ActionImageView;
import com.fenvitor.player.library.ui.engine.views.posters.DonateView;
import com.fenvitor.player.library.ui.engine.views.posters.PosterView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.press.PressArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoriesListView;
import com.fenvitor.player.library.ui.engine.views.press.PressCategoryView;
import com.fenvitor.player.library.ui.engine.views.programs.ChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsListView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsPreview;
import com.fenvitor.player.library.ui.engine.views.programs.StreamView;
import com.fenvitor.player.library.ui.engine.views.react.HelloReact;
import com.fenvitor.player.library.ui.engine.views.react.ReactView;
import com.fenvitor.player.library.ui.engine.views.reporter.ReporterView;
import com.fenvitor.player.library.ui.engine.views.settings.ApplicationSettingsView;
import com.fenvitor.player.library.ui.engine.views.settings.NielsenOptOutView;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsList;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsPreview;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.engine.views.social.SocialList;
import com.fenvitor.player.library.ui.engine.views.social.SocialPreview;
import com.fenvitor.player.library.ui.engine.views.social.facebook.FacebookPreview;
import com.fenvitor.player.library.ui.engine.views.social.facebook.FacebookView;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.player.library.ui.engine.views.utils.ActionView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.CarouselView;
import com.fenvitor.player.library.ui.engine.views.utils.ContainerWithTitle;
import com.fenvitor.player.library.ui.engine.views.utils.ExpandableList;
import com.fenvitor.player.library.ui.engine.views.utils.FrameView;
import com.fenvitor.player.library.ui.engine.views.utils.IconView;
import com.fenvitor.player.library.ui.engine.views.utils.ImageView;
import com.fenvitor.player.library.ui.engine.views.utils.ItemsList;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.ListView;
import com.fenvitor.player.library.ui.engine.views.utils.PagerView;
import com.fenvitor.player.library.ui.engine.views.utils.RichPreview;
import com.fenvitor.player.library.ui.engine.views.utils.TextView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.ui.engine.views.weather.WeatherPreview;
import com.fenvitor.player.library.ui.engine.views.web.WebAppView;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates UIComponents by type name
 */
public class UIComponentFactory {

    // Members
    private static final String TAG = UIComponentFactory.class.getSimpleName();
    /**
     * Only the keys matter and every value is null. The field is initialised after TAG, and both
     * are set during class initialisation, so the map is full before any static method can run.
     */
    private static final Map<String, Object> typesMap = createTypesMap();

    // Implementation

    public static boolean isTypeNameValid(String typeName) {
        // Uses containsKey rather than get, because get returns null for every entry and so cannot
        // tell a listed name from an unlisted one. The lookup is exact and case-sensitive: "image"
        // gives true, while "Image" and null give false, since no null key is ever stored. A true
        // result does not promise a component, because getUIComponent can still return null for
        // "paywall_preview".
        return typesMap.containsKey(typeName);
    }

    /**
     * The first branch whose test passes wins, and nothing after it is checked. Each constructor
     * takes the arguments in a different order from this signature: activity, viewParent,
     * fragmentManager, associateUIObject, settingsUIObject. Keep that order when adding a branch.
     * A null typeName passes the log call, which prints "getUIComponent null", and then throws
     * NullPointerException at the first equals call.
     */
    public static UIComponent getUIComponent(final String typeName,    // what type of UI to create
                                             final UIObject associateUIObject,
                                             final UIObject settingsUIObject,
                                             final AppCompatActivity activity,
                                             final UIComponent viewParent,
                                             final FragmentManager fragmentManager) {
        // Logs every request at debug level, including names that match no branch. This helps
        // trace which type produced a null result.
        Log.d(TAG, "getUIComponent " + typeName);
        if(typeName.equals("image")) {
            // ImageView here, like TextView, WebView and ListView further down, is the project's
            // own class from the views.utils package, not the Android widget of the same name. Its
            // constructor signature matches the other components'.
            return new ImageView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("master_detail_with_overlay")) {
            return new MasterDetailViewGroup(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("list")) {
            return new ListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("news_preview")) {
            // The news family follows: a preview, a list and a single-article view, each chosen by
            // its own literal name.
            return new NewsPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("photos_preview")) {
            return new PhotoGalleryPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("news_list")) {
            return new NewsList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("news_view")) {
            return new NewsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("player_view")) {
            // "player_view" builds the playback view. Its settings screen is a separate type,
            // "settings_player", a few branches below.
            return new PlayerView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("programs_list")) {
            return new ProgramsList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("programs_preview")) {
            return new ProgramsPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("frame")) {
            return new FrameView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("icon")) {
            return new IconView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("pager")) {
            return new PagerView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("poster")) {
            return new PosterView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("donate")) {
            return new DonateView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("social_preview")) {
            return new SocialPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("social_list")) {
            return new SocialList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("web_view")) {
            return new WebView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("notifications_list")) {
            return new NotificationsList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("reporter")) {
            return new ReporterView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("settings_list")) {
            // The "settings_" names each build a different settings screen: list, player, news,
            // application and notifications. "settings_admin" further down follows the same
            // naming.
            return new SettingsList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("settings_player")) {
            return new PlayerSettingsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("settings_news")) {
            return new NewsSettingsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("settings_application")) {
            return new ApplicationSettingsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("settings_notifications")) {
            return new NotificationsSettingsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("call_to_listen_view")) {
            // The name and the built class differ here: "call_to_listen_view" constructs
            // InitializationFailedView. Search by the string, not the class name, when tracing
            // where this screen comes from.
            return new InitializationFailedView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals(WeatherPreview.TYPENAME)) {
            // The name is compared against the component's own TYPENAME constant rather than a
            // literal. The map uses the same constant, so the two stay in step if the constant
            // changes.
            return new WeatherPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("photos_preview")) {
            return new PhotoGalleryPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("photos_list")) {
            return new PhotoGalleryListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals(ChatPreview.TYPENAME)) {
            // Like the weather preview, the chat preview is matched through its class's TYPENAME
            // constant, while "chat_list" is a plain literal.
            return new ChatPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("chat_list")) {
            return new ChatListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("photos_album")) {
            return new PhotoListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("nielsen_optout")) {
            return new NielsenOptOutView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("ads_preview")) {
            return new ANAdsPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("action_image")) {
            return new ActionImageView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("webapp")) {
            // "webapp" builds WebAppView from the web package, while "web_view" above builds the
            // utils WebView. The two names lead to different classes.
            return new WebAppView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("smart_news_preview")) {
            return new SmartNewsPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("smart_news_list")) {
            return new SmartNewsList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("smart_news_view")) {
            return new SmartNewsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("facebook_preview")) {
            return new FacebookPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("facebook_list")) {
            // "facebook_list" constructs FacebookView, not a class with "List" in its name. The
            // preview and list names pair with FacebookPreview and FacebookView.
            return new FacebookView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("settings_admin")) {
            return new AdminSettingsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("container_with_title")) {
            // The layout containers start here: a titled container, a linear layout and, after the
            // press entries, a carousel. Like the frame and pager above, these build views that
            // hold other components.
            return new ContainerWithTitle(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("linear")) {
            return new LinearView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("article_preview")) {
            return new ArticlePreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("press_articles_group")) {
            return new PressArticlesGroup(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("press_categories_list")) {
            return new PressCategoriesListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("carousel")) {
            // "carousel" is matched with exact case, like every branch before the equalsIgnoreCase
            // block further down.
            return new CarouselView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("program_articles_group")) {
            return new ProgramArticlesGroup(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("press_categories_list")) {
            return new PressCategoriesListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("payment_preview")) {
            return new PaymentPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("press_article")) {
            return new PressArticleView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("press_category")) {
            return new PressCategoryView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("text")) {
            // "text" builds the project's utils TextView, not android.widget.TextView.
            return new TextView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("program_streams")) {
            return new ProgramStreamsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("expandable_list")) {
            return new ExpandableList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("program_channels_list")) {
            return new ProgramChannelsListView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("program_channels")) {
            return new ProgramChannelsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("stream_poster_view")) {
            // "stream_poster_view" comes from the player package, while "poster" above builds
            // PosterView from the posters package.
            return new StreamPosterView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("items_list")) {
            return new ItemsList(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("action")) {
            return new ActionView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("program_channel")) {
            return new ProgramChannelView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("STREAM_VIEW")) { // note StreamView type is recognized in upper case only
            // Only the exact string "STREAM_VIEW" reaches this branch. The map key is also upper
            // case, so isTypeNameValid("stream_view") returns false as well.
            return new StreamView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equalsIgnoreCase("news_articles_group")) {
            // From here the tests use equalsIgnoreCase, so "News_Articles_Group" also builds a
            // NewsArticlesGroup here. isTypeNameValid still compares exactly against the
            // lower-case key, so for that spelling it returns false even though a component is
            // built.
            return new NewsArticlesGroup(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equalsIgnoreCase("smart_news_articles_group")) {
            return new SmartNewsArticlesGroup(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equalsIgnoreCase("channel_view")) {
            return new ChannelView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equalsIgnoreCase("premium_admin")) {
            // "premium_admin" builds PremiumSettingsView from the billing package, matched
            // ignoring case like its neighbours.
            return new PremiumSettingsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equalsIgnoreCase("tabs_view")) {
            // "tabs_view", in any letter case, builds the station TabsView.
            return new TabsView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equalsIgnoreCase("paywall_preview") &&
                    !PlayBillingManager.getInstance().isPremiumUser() &&
                    ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) { //show paywall preview only for non-premium users and when premium package is available
            // Reached only when all three tests pass. The name matches ignoring case,
            // PlayBillingManager reports a non-premium user, and the application has a premium
            // package id. If the user is premium or the id is null, control falls through. The
            // remaining tests compare against "hello_react", "react" and "rich_preview", none of
            // which equal "paywall_preview", so the method returns null for that name.
            return new PaywallPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("hello_react")){
            // The react names go back to case-sensitive equals, so "React" matches no branch and
            // yields null.
            return new HelloReact(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("react")){
            return new ReactView(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }else if(typeName.equals("rich_preview")){
            // "rich_preview" is the last name tested. Any later type added here is compared only
            // after all the branches above have failed.
            return new RichPreview(activity, viewParent, fragmentManager, associateUIObject, settingsUIObject);
        }
        // Reached for any name matched by no branch, and for "paywall_preview" when its billing
        // conditions fail. Callers must handle null, because no exception is thrown for an unknown
        // type.
        return null;
    }

    /**
     * Fills the set of accepted names that isTypeNameValid checks. It runs once, from the static
     * field initialiser, and its result is never modified afterwards.
     */
    private static final Map<String, Object> createTypesMap() {
        // A plain HashMap with null values, used only as a set of names. put on a key already
        // present just replaces its null value, so a name added more than once is still a single
        // key.
        final Map<String, Object> MAP = new HashMap<String, Object>();

        //all the supported types
        MAP.put("image", null);
        // Each key must be spelled exactly as the caller passes it, because lookups are
        // case-sensitive even where getUIComponent ignores case.
        MAP.put("master_detail_with_overlay", null);
        MAP.put("list", null);
        MAP.put("news_preview", null);
        MAP.put("photos_preview", null);
        MAP.put("news_list", null);
        MAP.put("news_view", null);
        MAP.put("player_view", null);
        MAP.put("programs_list", null);
        MAP.put("programs_preview", null);
        MAP.put("frame", null);
        MAP.put("icon", null);
        MAP.put("pager", null);
        MAP.put("poster", null);
        MAP.put("donate", null);
        MAP.put("social_preview", null);
        MAP.put("social_list", null);
        MAP.put("web_view", null);
        MAP.put("notifications_list", null);
        MAP.put("reporter", null);
        MAP.put("settings_list", null);
        MAP.put("settings_player", null);
        MAP.put("settings_news", null);
        MAP.put("settings_application", null);
        MAP.put("settings_notifications", null);
        MAP.put("call_to_listen_view", null);
        // Uses the same TYPENAME constant that getUIComponent compares against, rather than
        // repeating the string.
        MAP.put(WeatherPreview.TYPENAME, null);
        MAP.put("photos_preview", null);
        MAP.put("photos_list", null);
        // Same pattern as the weather entry: the key comes from ChatPreview's TYPENAME constant.
        MAP.put(ChatPreview.TYPENAME, null);
        MAP.put("chat_list", null);
        MAP.put("photos_album", null);
        MAP.put("nielsen_optout", null);
        MAP.put("ads_preview", null);
        MAP.put("action_image", null);
        MAP.put("webapp", null);
        MAP.put("smart_news_preview", null);
        MAP.put("smart_news_list", null);
        MAP.put("smart_news_view", null);
        MAP.put("facebook_preview", null);
        MAP.put("facebook_list", null);
        MAP.put("settings_admin", null);
        MAP.put("container_with_title", null);
        MAP.put("linear", null);
        MAP.put("article_preview", null);
        MAP.put("press_articles_group", null);
        MAP.put("press_categories_list", null);
        MAP.put("carousel", null);
        MAP.put("program_articles_group", null);
        MAP.put("payment_preview", null);
        MAP.put("press_article", null);
        MAP.put("press_category", null);
        MAP.put("text", null);
        MAP.put("program_streams", null);
        MAP.put("expandable_list", null);
        MAP.put("program_channels_list", null);
        MAP.put("program_channels", null);
        MAP.put("stream_poster_view", null);
        MAP.put("items_list", null);
        MAP.put("action", null);
        MAP.put("program_channel", null);
        // Upper case to match the only spelling the StreamView branch accepts.
        MAP.put("STREAM_VIEW", null);
        MAP.put("news_articles_group", null);
        MAP.put("smart_news_articles_group", null);
        MAP.put("channel_view", null);
        MAP.put("premium_admin", null);
        MAP.put("tabs_view", null);
        // Listed without conditions, so isTypeNameValid says true for this name even when the
        // billing checks in getUIComponent make it return null.
        MAP.put("paywall_preview", null);
        MAP.put("hello_react", null);
        MAP.put("react", null);
        MAP.put("rich_preview", null);
        // The map is returned and stored in typesMap, and no method in this class changes it
        // afterwards.
        return MAP;
    }
}
