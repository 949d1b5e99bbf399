/*
 * Supplies the pages of the programs pager: one fragment and one tab title per page, laid out from
 * the owning ProgramsList's channels and UI attributes. The layout mode is fixed at construction.
 * TAB_CHANNEL gives an overview page plus one page per channel, ALL gives an all page plus audio
 * and video pages when both kinds exist, and other modes give one page. getCount computes and
 * caches the page count, then appends optional downloads and personal recordings pages at the end.
 * It records their positions in fields that getItem and getPageTitle compare against, so getCount
 * must run before those two.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;
import java.util.Locale;

import rx.Subscription;

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = ProgramPagerAdapter.class.getSimpleName();
    private ProgramsList programsList;
    private boolean showChannelAsTab;
    private List<Channel> channels;
    private boolean hideTab;
    private ProgramsEnums.ContentType contentTypeEnum;
    private boolean showDownloadsTab;
    private boolean downloadsPresent = false;
    /**
     * Positions of the optional downloads and recordings pages, or -1 when that page is absent;
     * only getCount assigns them.
     */
    private int downloadsIndex = -1;
    private int recordingIndex = -1;
    /**
     * Cached page count; any value not above zero makes getCount recompute it.
     */
    private int count = -1;
    private static final int TRUNCATE_AT = 25;
    private String contentType;
    private int audioCount, videoCount;
    private Subscription subscription;

    public ProgramPagerAdapter(FragmentManager fm, ProgramsList programsList) {
        super(fm);
        Log.d(TAG, "constructor");
        this.programsList = programsList;
        // Attribute values are read once here. audioCount and videoCount are computed once from
        // the channel list and decide whether ALL mode gets split audio and video pages.
        showChannelAsTab = programsList.getUIAttributeBooleanValue("show_channel_as_tab", false);
        channels = programsList.getChannels();
        contentType = programsList.getUIAttributeStringValue("content_type", "all");
        audioCount = ProgramsUtils.filterAudioChannels(channels).size();
        videoCount = ProgramsUtils.filterVideoChannels(channels).size();

        hideTab = programsList.getUIAttributeBooleanValue("hide_tabs", false);
        contentTypeEnum = retrieveContentType();
        showDownloadsTab = programsList.getUIAttributeBooleanValue("show_downloads_tab", true);
        downloadsPresent = ProgramsUtils.filterDownloaded(programsList.getChannels()).size() > 0;
    }

    @Override
    public Fragment getItem(int position) {
        ProgramsListFragment fragment;

        // The extra pages are checked first because their positions come after the mode pages and
        // are set by the last getCount call; with both at -1 no position matches.
        if (position == downloadsIndex) {

            fragment = ProgramsListFragment.newInstance(programsList, "downloaded", null);
            return fragment;
        }

        if (position == recordingIndex) {

            fragment = ProgramsListFragment.newInstance(programsList, "personal_recording", null);
            return fragment;
        }

        // Default page built from its position, which the mode switch below replaces for the
        // overview page and for the split audio and video pages.
        fragment = ProgramsListFragment.newInstance(programsList, position);
        switch (contentTypeEnum) {
            case TAB_CHANNEL:
                // The first page is the overview
                if (position == 0) {
                    fragment = ProgramsListFragment.newInstance(programsList, false);
                }
                break;
            case ALL:
                // Split pages exist only when both audio and video channels are present, matching
                // getCount; position 0 keeps the default all page. For example, 2 audio and 1
                // video channel give page 0 all, page 1 audio and page 2 video.
                if (audioCount > 0 && videoCount > 0) {
                    switch (position) {
                        case 1:
                            fragment = ProgramsListFragment.newInstance(programsList, null, ProgramsEnums.ContentType.AUDIO.getValue());
                            break;
                        case 2:
                            fragment = ProgramsListFragment.newInstance(programsList, null, ProgramsEnums.ContentType.VIDEO.getValue());
                            break;
                    }
                }
                break;

            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (count > 0) return count;
        // With hidden tabs the mode pages collapse to a single page, though the extra pages below
        // can still be added.
        count = 1;
        downloadsIndex = -1;
        recordingIndex = -1;
        if (!hideTab) {
            switch (contentTypeEnum) {
                case TAB_CHANNEL:
                    count = channels.size() + 1; // Overview + Tabs for each channel
                    break;
                case ALL:
                    if (audioCount > 0 && videoCount > 0) {
                        count = 3; // Tabs for audio + video
                    }
                    break;
                case AUDIO:
                case VIDEO:
                    // -- single tab
                    break;
                default:
                    break;
            }
        }

        // Each extra page is appended and takes the last position. For example, TAB_CHANNEL with 3
        // channels gives 4 pages; a present download makes 5 with downloadsIndex 4, and a
        // non-empty recordings channel makes 6 with recordingIndex 5.
        if (showDownloadsTab && downloadsPresent()) {
            count++;
            downloadsIndex = count - 1;
        }

        // The recordings observable's current value is read at the time of this call, so the
        // recordings page follows whatever that manager holds when the count is rebuilt.
        Channel recordingsChannel = RecordingsManager.getInstance().getRecordingsObservable(programsList.getStationId()).getValue();

        if (recordingsChannel.getStreams().size() > 0) {
            count++;
            recordingIndex = count - 1;
        }

        Log.d(TAG, "count=" + count);
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = StringsManager.getInstance().getString(R.string.an_all);

        if (position == downloadsIndex) {
            title = StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_title);
            return title;
        }

        if (position == recordingIndex) {
            title =  StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title);
            return title;
        }

        switch (contentTypeEnum) {
            case TAB_CHANNEL:
                if (position > 0) {
                    // Channel pages are offset by one for the overview, so position 3 shows
                    // channels.get(2); names are passed through StringUtil.truncateText with
                    // TRUNCATE_AT.
                    title = StringUtil.truncateText(channels.get(position - 1).getName(), TRUNCATE_AT);
                }
                break;
            case ALL:
                switch (position) {
                    case 1:
                        title = StringsManager.getInstance().getString(R.string.an_audio);
                        break;
                    case 2:
                        title = StringsManager.getInstance().getString(R.string.an_video);
                        break;
                    default:
                        // "All programs" for position 0
                        break;
                }
                break;
            case AUDIO:
                title = StringsManager.getInstance().getString(R.string.an_audio);
                break;
            case VIDEO:
                title = StringsManager.getInstance().getString(R.string.an_video);
                break;
            default:
                break;
        }
        return title;
    }


    private ProgramsEnums.ContentType retrieveContentType() {
        // show_channel_as_tab overrides content_type. The chosen name is upper-cased, so "all"
        // maps to ALL, and Enum.valueOf throws IllegalArgumentException for a name with no
        // matching constant.
        return ProgramsEnums.ContentType.valueOf((showChannelAsTab ? "tab_channel" : contentType).toUpperCase(Locale.ENGLISH));
    }

    @Override
    public void notifyDataSetChanged() {

        Log.d(TAG, "notifyDataSetChanged");

        // The cache is reset before the superclass call, so the pager's following getCount
        // rebuilds the layout and downloads or recordings pages can appear or vanish.
        count = -1;
        super.notifyDataSetChanged();
    }

    private boolean downloadsPresent() {
        return ProgramsUtils.filterDownloaded(programsList.getChannels()).size() > 0;
    }
}
