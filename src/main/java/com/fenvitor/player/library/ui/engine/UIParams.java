/*
 * Holds only string constants, each a public static final String naming one parameter key, with no
 * methods, no state and no call order to respect. Callers read these fields instead of typing keys
 * inline, so each key's text lives in one place. The first six fields use the PARAMS_ prefix and
 * the rest use PARAM_, loosely grouped by blank lines. Every value is lowercase words joined by
 * underscores, and no two fields share a value.
 */
package com.fenvitor.player.library.ui.engine;

/**
 * Keys of the params used by the UI engine
 */

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class UIParams {

    // The six PARAMS_ values in this block all begin with player_. That keeps them apart from
    // shorter keys below, so PARAMS_PLAYER_HIDE_BANNER and PARAM_HIDE_BANNER are different strings
    // and cannot stand in for each other.
    public static final String PARAMS_PLAYER_ADS_VIEW = "player_ads_view";
    public static final String PARAMS_PLAYER_ADS_DURATION = "player_ads_duration";
    public static final String PARAMS_PLAYER_ADS_RATE = "player_ads_rate";
    public static final String PARAMS_PLAYER_ADS_FREE_TIME = "player_ads_free_time";
    public static final String PARAMS_PLAYER_HIDE_BANNER = "player_hide_banner";
    // Each field is a static final String set from a literal, which makes it a compile-time
    // constant. Java copies its text into every class that reads it, so a changed value reaches a
    // caller only after that caller is recompiled.
    public static final String PARAMS_PLAYER_LAYOUT_VERSION = "player_layout_version";

    public static final String PARAM_SIZE = "size";
    public static final String PARAM_ORIENTATION = "orientation";
    public static final String PARAM_CTL_TYPE = "ctl_type";
    // ad_units here and ad_unit four lines down differ only by a final s. Referring to the fields
    // rather than typing the literals lets the compiler catch a mix-up.
    public static final String PARAM_AD_UNITS = "ad_units";
    public static final String PARAM_AD_TYPE = "ad_type";
    public static final String PARAM_AD_POSITIONS = "ad_positions";
    public static final String PARAM_AD_POSTER_IMAGE = "ad_poster_image";
    public static final String PARAM_AD_UNIT = "ad_unit";
    // The two _android values extend ad_unit with a format word and a platform suffix, e.g.
    // ad_unit + _banner + _android gives ad_unit_banner_android. They stay separate keys from
    // plain ad_unit.
    public static final String PARAM_AD_UNIT_BANNER_ANDROID = "ad_unit_banner_android";
    public static final String PARAM_AD_UNIT_INTERSTITIAL_ANDROID = "ad_unit_interstitial_android";
    public static final String PARAM_STREAMS = "streams";
    public static final String PARAM_LOW_PRIORITY_STREAMS = "low_priority_streams";
    public static final String PARAM_HIDDEN_STREAMS = "hidden_streams";
    public static final String PARAM_HIDE_IF_EMPTY = "hide_if_empty";
    // Its value is hide_if, the same text that opens hide_if_empty on the line above. The two
    // remain different keys, so callers must use this field rather than a literal built from its
    // name.
    public static final String PARAM_HIDE_ID = "hide_if";
    public static final String PARAM_MAX_ENTRIES = "max_entries";
    public static final String PARAM_CONSIDER_POSITION = "consider_position";
    // consider_position_for_sort is consider_position plus a suffix. Wherever keys are matched by
    // whole string, they name separate entries.
    public static final String PARAM_CONSIDER_POSITION_FOR_SORT = "consider_position_for_sort";
    public static final String PARAM_REPLACE_ROOT = "replace_root";

    // From here the fields are mostly layout, colour and text keys, several in families that share
    // a stem, such as row_height, row_layouts and row_layouts_repeat.
    public static final String PARAM_ITEMS = "items";
    public static final String PARAM_WIDTH = "width";
    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_SCALE = "scale";
    public static final String PARAM_ROW_HEIGHT = "row_height";
    public static final String PARAM_ROW_LAYOUTS = "row_layouts";
    // row_layouts_repeat is row_layouts plus _repeat, and PARAM_ROW_LAYOUT further down holds the
    // singular row_layout. So three row-layout keys coexist that differ only in their endings.
    public static final String PARAM_ROW_LAYOUTS_REPEAT = "row_layouts_repeat";
    public static final String PARAM_MINIPLAYER_COLOR = "miniplayer_color";
    public static final String PARAM_MINIPLAYER_HIDE_ICON = "miniplayer_hide_icon";
    public static final String PARAM_CONTENT_TYPE = "content_type";
    public static final String PARAM_LOGO = "logo";
    public static final String PARAM_SHOW_LOGO = "show_logo";
    public static final String PARAM_BACKGROUND = "background";
    public static final String PARAM_STATUS_BACKGROUND = "status_background";
    public static final String PARAM_NAVIGATION_BACKGROUND = "navigation_background";
    // Most colour keys here end in _color and most background keys in _background. Bare background
    // and smart_colors follow neither ending exactly.
    public static final String PARAM_NAVIGATION_TEXT_COLOR = "navigation_text_color";
    public static final String PARAM_LOADING_INDICATOR_COLOR = "loading_indicator_color";
    public static final String PARAM_BUBBLE_BACKGROUND_COLOR = "bubble_background_color";
    public static final String PARAM_BUBBLE_TEXT_COLOR = "bubble_text_color";
    public static final String PARAM_NAVIGATION_LOGO = "navigation_logo";
    public static final String PARAM_NAVIGATION_OVERLAY = "navigation_overlay";
    // background_image_url is background_image plus _url, and background_opacity below shares the
    // same background_ stem. Each is its own key.
    public static final String PARAM_BACKGROUND_IMAGE = "background_image";
    public static final String PARAM_BACKGROUND_IMAGE_URL = "background_image_url";
    public static final String PARAM_BACKGROUND_OPACITY = "background_opacity";
    public static final String PARAM_POSTER_OPACITY = "poster_opacity";
    public static final String PARAM_HEADER_BACKGROUND = "header_background";
    public static final String PARAM_TEXT_COLOR = "text_color";
    public static final String PARAM_SMART_COLORS = "smart_colors";
    public static final String PARAM_CONTENT_TEXT_COLOR = "content_text_color";
    public static final String PARAM_ACCENT_TEXT_COLOR = "accent_text_color";
    public static final String PARAM_ACCENT_BACKGROUND_COLOR = "accent_background_color";
    public static final String PARAM_HEADER_TEXT_COLOR = "header_text_color";
    public static final String PARAM_HEADER_DELIMITER_COLOR = "header_delimiter_color";
    public static final String PARAM_CONTENT_BACKGROUND = "content_background";
    public static final String PARAM_TABS_BACKGROUND = "tabs_background";
    // tab_color_selected extends tab_color. tabs_background above and PARAM_TABS near the end use
    // the plural tabs, while tab_name and tab_icon use the singular.
    public static final String PARAM_TAB_COLOR = "tab_color";
    public static final String PARAM_TAB_COLOR_SELECTED = "tab_color_selected";
    public static final String PARAM_INDICATOR_TYPE = "indicator_type";
    public static final String PARAM_INDICATOR_COLOR = "indicator_color";
    // delimiter_size and delimiter_color have no stem in front, unlike header_delimiter_color
    // above. They are distinct from it.
    public static final String PARAM_DELIMITER_SIZE = "delimiter_size";
    public static final String PARAM_DELIMITER_COLOR = "delimiter_color";
    public static final String PARAM_DOWNLOAD_PROGRESS_COLOR = "download_progress_color";
    public static final String PARAM_LAYOUT = "layout";
    // banner_ad_size, native_ad_size and native_ad_height put the format word before ad.
    // ad_unit_banner_android above puts it after, so each spelling must be copied from its field.
    public static final String PARAM_BANNER_AD_SIZE = "banner_ad_size";
    public static final String PARAM_NATIVE_AD_SIZE = "native_ad_size";
    public static final String PARAM_NATIVE_AD_HEIGHT = "native_ad_height";
    public static final String PARAM_ROW_LAYOUT = "row_layout";
    public static final String PARAM_CARD_LAYOUT = "card_layout";
    public static final String PARAM_LIST_TYPE = "list_type";
    // type is a bare word that also ends ctl_type, ad_type, content_type, list_type and
    // indicator_type. Each of those is a distinct key.
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_IMAGE_ASPECT_RATIO = "image_aspect_ratio";
    public static final String PARAM_IMAGE_WIDTH = "image_width";
    public static final String PARAM_CIRCULAR = "circular";
    public static final String PARAM_SHOW_CHANNEL = "show_channel";
    public static final String PARAM_SHOW_CHANNEL_AS_TAB = "show_channel_as_tab";
    public static final String PARAM_SHOW_SINGLE_ENTRY_TAB = "show_single_entry_tab";
    // on_back_go_home, show_menu_for_back and show_close_for_back are three independent strings
    // with no shared stem.
    public static final String PARAM_ON_BACK_GO_HOME = "on_back_go_home";
    public static final String PARAM_SHOW_MENU_FOR_BACK = "show_menu_for_back";
    public static final String PARAM_SHOW_CLOSE_FOR_BACK = "show_close_for_back";
    public static final String PARAM_MAX_TITLE_LINES = "max_title_lines";
    public static final String PARAM_IMAGE_POSITION = "image_position";
    public static final String PARAM_IMAGE = "image";
    public static final String PARAM_SOURCE = "source";
    // press_source ends with source, the key on the line above. Both must be spelled in full
    // wherever they are used.
    public static final String PARAM_PRESS_SOURCE = "press_source";
    public static final String PARAM_TITLE = "title";
    // Text styling keys follow stem + _text_size or stem + _text_color, e.g. subtitle + _text_size
    // gives subtitle_text_size. Title, description, date and button use the same pattern, and bare
    // text_size and text_color also exist.
    public static final String PARAM_SUBTITLE_TEXT_SIZE = "subtitle_text_size";
    public static final String PARAM_SUBTITLE_TEXT_COLOR = "subtitle_text_color";
    public static final String PARAM_TITLE_TEXT_SIZE = "title_text_size";
    public static final String PARAM_TITLE_TEXT_COLOR = "title_text_color";
    public static final String PARAM_PLAYER = "player";
    // The hide_ keys here and further down pair with show_ keys only by name. show_date and
    // hide_date, for example, are two separate strings.
    public static final String PARAM_HIDE_PLAYER = "hide_player";
    public static final String PARAM_HIDE_BANNER = "hide_banner";
    public static final String PARAM_HIDE_NAVIGATION_BAR = "hide_navigation_bar";
    public static final String PARAM_HEADER_CLICKABLE = "header_clickable";
    public static final String PARAM_HIDE_HEADER = "hide_header";
    public static final String PARAM_DESCRIPTION_TEXT_SIZE = "description_text_size";
    public static final String PARAM_DESCRIPTION_TEXT_COLOR = "description_text_color";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_DATE_TEXT_COLOR = "date_text_color";
    public static final String PARAM_DATE_TEXT_SIZE = "date_text_size";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_AUTHOR = "author";
    public static final String PARAM_HIDE_AUTHOR = "hide_author";
    public static final String PARAM_DURATION = "duration";
    public static final String PARAM_HIDE_DURATION = "hide_duration";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_SHOW_DATE = "show_date";
    // Its value is the single word expanded, with no link to the field name, so a search for the
    // key's text will not find this field by its name.
    public static final String PARAM_EXPAND_FACEBOOK_POSTS = "expanded";
    public static final String PARAM_HIDE_DESCRIPTION = "hide_description";
    public static final String PARAM_HIDE_TITLE_ROW = "hide_title_row";
    public static final String PARAM_HIDE_DATE = "hide_date";
    public static final String PARAM_HIDE_TABS = "hide_tabs";
    // private_params is params with a private_ prefix. They are two separate keys.
    public static final String PARAM_PARAMS = "params";
    public static final String PARAM_PRIVATE_PARAMS = "private_params";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_TEXT_SIZE = "text_size";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_SHOW_NAME = "show_name";
    public static final String PARAM_EMPTY_MESSAGE = "empty_message";
    public static final String PARAM_BOLD = "bold";
    public static final String PARAM_ALIGN = "align";
    // Alignment keys take the form part + axis + _align, e.g. title + _horizontal + _align gives
    // title_horizontal_align. Bare align on the line above is its own key.
    public static final String PARAM_TITLE_HORIZONTAL_ALIGN = "title_horizontal_align";
    public static final String PARAM_TITLE_VERTICAL_ALIGN = "title_vertical_align";
    public static final String PARAM_BUTTON_HORIZONTAL_ALIGN = "button_horizontal_align";
    public static final String PARAM_ICON_HORIZONTAL_ALIGN = "icon_horizontal_align";
    public static final String PARAM_BUTTON_BACKGROUND = "button_background";
    public static final String PARAM_BUTTON_TEXT_SIZE = "button_text_size";
    public static final String PARAM_BUTTON_HEIGHT = "button_height";
    public static final String PARAM_BUTTON_WIDTH = "button_width";
    public static final String PARAM_CHILDREN = "children";
    // Padding keys come in families of five: a stem plus _padding, then the same with _left,
    // _right, _top and _bottom added, e.g. title_padding + _top gives title_padding_top. The
    // title, header and text families and the bare padding family all follow this shape.
    public static final String PARAM_TITLE_PADDING = "title_padding";
    public static final String PARAM_TITLE_PADDING_LEFT = "title_padding_left";
    public static final String PARAM_TITLE_PADDING_RIGHT = "title_padding_right";
    public static final String PARAM_TITLE_PADDING_TOP = "title_padding_top";
    public static final String PARAM_TITLE_PADDING_BOTTOM = "title_padding_bottom";
    public static final String PARAM_HEADER_PADDING = "header_padding";
    public static final String PARAM_HEADER_PADDING_LEFT = "header_padding_left";
    public static final String PARAM_HEADER_PADDING_RIGHT = "header_padding_right";
    public static final String PARAM_HEADER_PADDING_TOP = "header_padding_top";
    public static final String PARAM_HEADER_PADDING_BOTTOM = "header_padding_bottom";
    public static final String PARAM_TEXT_PADDING = "text_padding";
    public static final String PARAM_TEXT_PADDING_LEFT = "text_padding_left";
    public static final String PARAM_TEXT_PADDING_RIGHT = "text_padding_right";
    public static final String PARAM_TEXT_PADDING_TOP = "text_padding_top";
    public static final String PARAM_TEXT_PADDING_BOTTOM = "text_padding_bottom";
    public static final String PARAM_ALBUM_ID = "album_id";
    public static final String PARAM_ARTICLE_ID = "article_id";
    public static final String PARAM_PADDING = "padding";
    public static final String PARAM_PADDING_LEFT = "padding_left";
    public static final String PARAM_PADDING_RIGHT = "padding_right";
    public static final String PARAM_PADDING_TOP = "padding_top";
    public static final String PARAM_PADDING_BOTTOM = "padding_bottom";
    // group_padding, child_padding, text_zone_padding and channel_content_padding have no side
    // variants, unlike the five-key families above.
    public static final String PARAM_GROUP_PADDING = "group_padding";
    public static final String PARAM_CHILD_PADDING = "child_padding";
    public static final String PARAM_TEXT_ZONE_PADDING = "text_zone_padding";
    public static final String PARAM_TEXT_ZONE_HEIGHT = "text_zone_height";
    // The three enable_ keys share only their prefix. Each is read on its own.
    public static final String PARAM_ENABLE_ALARM_CLOCK = "enable_alarm_clock";
    public static final String PARAM_ENABLE_AUDIO_RECORDING = "enable_audio_recording";
    public static final String PARAM_ENABLE_SLEEP_TIMER = "enable_sleep_timer";
    public static final String PARAM_ID = "id";
    public static final String PARAM_ICON = "icon";
    public static final String PARAM_MAIN = "main";
    public static final String PARAM_CHANNELS = "channels";
    // channel_id and channel_target share the channel_ stem with channel_content_padding, while
    // channels above is plural. All four are separate keys.
    public static final String PARAM_CHANNEL_ID = "channel_id";
    public static final String PARAM_CHANNEL_TARGET = "channel_target";
    public static final String PARAM_CHANNEL_CONTENT_PADDING = "channel_content_padding";
    public static final String PARAM_CATEGORIES = "categories";
    public static final String PARAM_CATEGORY = "category";
    // The field name says ON_START but the value ends in _on_app_start. The literal, not the name,
    // is the key.
    public static final String PARAM_POPUP_PLAYER_ON_START = "popup_player_on_app_start";
    public static final String PARAM_POPUP_PLAYER_FOR_AUDIO = "popup_player_for_audio";
    public static final String PARAM_BLOCK_NAVIGATION = "block_navigation";
    public static final String PARAM_CONTENT_WIDTH = "content_width";
    public static final String PARAM_STATION_ID = "station_id";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_SOURCES = "sources";
    public static final String PARAM_SORT = "sort";
    public static final String PARAM_ARTICLE = "article";
    // target_url is a complete literal, not built at run time from target and url, which are two
    // further keys of their own.
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_TARGET_URL = "target_url";
    public static final String PARAM_URL = "url";
    public static final String PARAM_LEFT = "left";
    public static final String PARAM_BOTTOM = "bottom";
    public static final String PARAM_DESIGN = "design";
    // bottom_auto_hide and bottom_auto_hide_delay both extend bottom, two lines above, by
    // suffixes. All three are separate keys.
    public static final String PARAM_BOTTOM_AUTO_HIDE = "bottom_auto_hide";
    public static final String PARAM_BOTTOM_AUTO_HIDE_DELAY = "bottom_auto_hide_delay";
    public static final String PARAM_BUTTON_TEXT = "button_text";
    public static final String PARAM_BUTTON_TEXT_COLOR = "button_text_color";
    public static final String PARAM_ICON_IMAGE_URL = "icon_image_url";
    public static final String PARAM_SUBTITLE_TEXT = "subtitle_text";
    // The field name ends in FULLSCREEN but its value is show_in_fullscreen, with in_ between show
    // and fullscreen.
    public static final String PARAM_SHOW_FULLSCREEN = "show_in_fullscreen";
    public static final String PARAM_HIGHLIGHTED = "highlighted";
    public static final String PARAM_TITLE_TEXT = "title_text";
    public static final String PARAM_ACTIONS = "actions";
    // typename is one word with no underscore, so it does not share the type stem in the key text.
    public static final String PARAM_TYPENAME = "typename";
    public static final String PARAM_MESSAGE_TEXT = "message_text";
    public static final String PARAM_ACTION_COLOR = "action_color";
    public static final String PARAM_INTERVAL = "interval";

    // sections stands alone between blank lines and shares no stem with any other key here.
    public static final String PARAM_SECTIONS = "sections";

    // tabs is the plural, while tab_name and tab_icon use the singular tab_ stem shared with
    // tab_color above.
    public static final String PARAM_TABS = "tabs";
    public static final String PARAM_TAB_NAME = "tab_name";
    public static final String PARAM_TAB_ICON = "tab_icon";

    // hide_see_all follows the same hide_ prefix as the other hide keys but pairs with no show_
    // key.
    public static final String PARAM_HIDE_SEE_ALL = "hide_see_all";

    // Where a new field is placed has no effect on its value or on other fields. Its value must
    // not repeat an existing one, or the two fields would name the same key.
    public static final String PARAM_SHOW_DOWNLOADS_TAB = "show_downloads_tab";
}
