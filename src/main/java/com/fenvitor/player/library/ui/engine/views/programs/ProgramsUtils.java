/*
 * Turns a station's channel list into the ordered elements a programs preview shows.
 * filterChannels narrows channels by visible and hidden id lists. ProgramsBuilder.build then
 * yields either channels or streams, keeping only streams that pass matches (entry type and
 * audio/video content type). Streams are ordered by the sortStreams comparator, or kept in order
 * with optional alternation by channel. Filters that drop streams work on cloneChannel copies, so
 * the passed Channel objects keep their stream lists. However, filterStreamChannels,
 * filterChannelsBySingleEntries, sortStreams and alternateStreamByChannel change the list they are
 * given.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.util.Log;

import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProgramsUtils {

    /**
     * Uses ProgramsPreview's class name, so messages logged here appear under the preview's tag.
     */
    private static final String TAG = ProgramsPreview.class.getSimpleName();
    private static final String TYPE_LIVE = "live";
    private static final String TYPE_RECORDING = "recording";
    /**
     * These type values, along with live, recording and all, are the strings compared against the
     * "type" and "content_type" attributes in matches.
     */
    public static final String TYPE_DOWNLOADED = "downloaded";
    public static final String TYPE_PERSONAL_RECORDING = "personal_recording";
    private static final String ALL = "all";
    private static final String CONTENT_TYPE_AUDIO = "audio";
    private static final String CONTENT_TYPE_VIDEO = "video";

    public static ProgramsBuilder builder(List<Channel> channels) {
        return new ProgramsBuilder(channels);
    }


    /**
     * Filtrado de Channels de acuerdo a un tipo y forma de ordenamiento específico
     *
     * @param channels       Los channels a filtrar
     * @param type           El tipo de stream permitido (live, recording, downloaded, all)
     * @param lowPriorityIds Lista de id's de channels que se mueven al final de la lista
     */
    public static void filterStreamChannels(List<Channel> channels, String type, String contentType, List<String> lowPriorityIds) {
        // Walks a snapshot because channels is modified in the loop. Each kept channel is replaced
        // at its own index by a clone holding only matching streams. Channels with no streams, or
        // none left after matching, are removed.
        for (Channel c : new ArrayList<>(channels)) {
            if (c.getStreams() == null || c.getStreams().size() == 0) {
                Log.e(TAG, "Channel:" + c.getId() + "does not contain any stream..It will be ignored");
                channels.remove(c);
                continue;
            }

            Channel cl = cloneChannel(c);
            for (Stream s : new ArrayList<>(cl.getStreams())) {
                if (!matches(s, type, contentType)) {
                    cl.getStreams().remove(s);
                }
            }
            if (cl.getStreams().size() == 0) {
                channels.remove(c);
            } else {
                channels.set(channels.indexOf(c), cl);
            }
        }
        // Moves each listed channel to the end in its current relative order, e.g. [A,B,C] with
        // low priority {A} becomes [B,C,A]. The snapshot keeps moved channels from being visited
        // twice.
        if (lowPriorityIds != null) {
            for (Channel c : new ArrayList<>(channels)) {
                if (lowPriorityIds.contains(c.getId())) {
                    channels.remove(c);
                    channels.add(channels.size(), c);
                }
            }
        }
    }

    /**
     * Unless the flag is true, removes in place every channel with exactly one stream; stream
     * lists must be non-null here.
     */
    public static void filterChannelsBySingleEntries(List<Channel> channels, boolean addChannelsWithASingleEntry) {

        if (!addChannelsWithASingleEntry) {
            for (Channel c : new ArrayList<>(channels)) {
                if (c.getStreams().size() == 1) channels.remove(c);
            }

        }
    }

    /**
     * Flattens the matching streams into one new list in channel order, then stream order.
     * Channels without streams are logged and skipped, and the inputs are not changed.
     */
    public static List<Stream> filterStreams(List<Channel> channels, String type, String contentType) {
        List<Stream> result = new ArrayList<Stream>();
        for (Channel c : channels) {
            if (c.getStreams() == null || c.getStreams().size() == 0) {
                Log.e(TAG, "Channel:" + c.getId() + "does not contain any stream..It will be ignored");
                continue;
            }
            for (Stream s : new ArrayList<Stream>(c.getStreams())) {
                if (matches(s, type, contentType)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    public static List<Stream> filterAndSortStreams(List<Channel> channels, String type, String contentType, List<String> lowPriorityIds, boolean considerPositionOnSort) {
        // Filters first, then sorts the resulting new list in place, so the channels passed in are
        // not reordered.
        List<Stream> entries = ProgramsUtils.filterStreams(channels, type, contentType);
        ProgramsUtils.sortStreams(entries, lowPriorityIds, considerPositionOnSort);
        return entries;
    }

    /**
     * Reorders so adjacent streams come from different channels where possible, consuming the
     * given list. Example: [A1,A2,B1,C1] takes A1, then in one pass B1 and C1 (A2 shares A1's
     * channel). A second pass adds A2, giving [A1,B1,C1,A2]. A pass that adds nothing appends the
     * rest unchanged. With the flag false, or a null or empty list, the same list object is
     * returned untouched.
     */
    public static List<Stream> alternateStreamByChannel(List<Stream> streams, boolean shouldConsiderStreamPosition) {
        List<Stream> result = streams;
        if (streams != null && streams.size() != 0 && shouldConsiderStreamPosition) {

            result = new ArrayList<>();
            Stream previousStream = streams.remove(0);
            result.add(previousStream);
            while (true) {
                if (streams.size() == 0) return result;
                int size = result.size();
                for (final Stream s : new ArrayList<Stream>(streams)) {
                    if (!s.getChannel().getId().equals(previousStream.getChannel().getId())) {
                        result.add(s);
                        streams.remove(s);
                        previousStream = s;
                    }
                }
                if (result.size() == size) {
                    result.addAll(streams);
                    return result;
                }
            }

        }

        return result;
    }

    /**
     * Keeps channels that have streams and whose first stream is not video; the result is a new
     * list.
     */
    public static List<Channel> filterAudioChannels(List<Channel> channels) {
        List<Channel> result = new ArrayList<>();
        for (Channel c : channels) {
            if (c.getStreams() != null && c.getStreams().size() != 0 && !isVideoChannel(c)) {
                result.add(c);
            }
        }
        return result;
    }

    public static List<Channel> filterVideoChannels(List<Channel> channels) {
        List<Channel> result = new ArrayList<>();
        for (Channel c : channels) {
            if (c.getStreams() != null && c.getStreams().size() != 0 && isVideoChannel(c)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * A channel is classed by its first stream only; the stream list must be non-null and
     * non-empty.
     */
    public static boolean isVideoChannel(Channel c) {
        return isVideoStream(c.getStreams().get(0));
    }

    public static boolean isVideoStream(Stream s) {
        // MP4 and YOUTUBE streams count as video; every other stream type is treated as audio.
        return s.getType() == Stream.TypeEnum.MP4 || s.getType() == Stream.TypeEnum.YOUTUBE;
    }

    /**
     * Verifica si el stream tiene prioridad baja en el ordenamiento
     */
    private static boolean isLowPriority(Stream stream, List<String> lowPriorityIds) {
        // A stream is low priority when either its own id or its channel's id is listed.
        return lowPriorityIds != null && (lowPriorityIds.contains(stream.getId()) || lowPriorityIds.contains(stream.getChannel().getId()));
    }

    private static int samePriorityCompare(Stream lhs, Stream rhs, boolean considerPositionOnSort) {
        // Live streams sort before non-live ones. Two live streams compare equal, and the stable
        // Collections.sort keeps their incoming order.
        if (lhs.getLive()) {
            return rhs.getLive() ? 0 : -1;
        } else {
            return rhs.getLive() ? 1 : compareByPosition(lhs, rhs, considerPositionOnSort);
        }
    }

    private static int compareByPosition(Stream lhs, Stream rhs, boolean considerPositionOnSort) {
        // Without position, order is by creation time. With position, streams of the same channel
        // compare by their index in that channel's stream list. Streams of different channels
        // compare by index too, and fall back to creation time only on equal indexes. Example:
        // index 0 of channel B precedes index 2 of channel A.
        if (!considerPositionOnSort) {
            return compareTime(lhs, rhs);
        } else {
            if (lhs.getChannel().getId().equals(rhs.getChannel().getId())) {
                return Util.getIndexOfStream(lhs.getChannel().getStreams(), lhs) - Util.getIndexOfStream(rhs.getChannel().getStreams(), rhs);
            } else {
                int lindex = Util.getIndexOfStream(lhs.getChannel().getStreams(), lhs);
                int rindex = Util.getIndexOfStream(rhs.getChannel().getStreams(), rhs);
                if (lindex == rindex) {
                    return compareTime(lhs, rhs);
                } else {
                    return lindex - rindex;
                }
            }
        }
    }

    /**
     * Sorts in place: every non-low-priority stream precedes every low-priority one, and within
     * each group samePriorityCompare decides.
     */
    public static void sortStreams(List<Stream> streams, final List<String> lowPriorityIds, final boolean considerPositionOnSort) {
        Collections.sort(streams, new Comparator<Stream>() {
            @Override
            public int compare(Stream lhs, Stream rhs) {

                if (isLowPriority(lhs, lowPriorityIds)) {
                    return isLowPriority(rhs, lowPriorityIds) ? samePriorityCompare(lhs, rhs, considerPositionOnSort) : 1;
                } else {
                    return isLowPriority(rhs, lowPriorityIds) ? -1 : samePriorityCompare(lhs, rhs, considerPositionOnSort);
                }
            }
        });
    }

    private static int compareTime(Stream lhs, Stream rhs) {
        // Newer creation times come first through the negated compareTo, e.g. times 20 and 10 give
        // 20 first. Streams with a time precede those without one, and two missing times compare
        // equal.
        return lhs.getCreationTime() != null ? rhs.getCreationTime() != null ? -1 * lhs.getCreationTime().compareTo(rhs.getCreationTime()) : -1 : rhs.getCreationTime() != null ? 1 : 0;
    }

    /**
     * Valida si el stream cumple con los criterios de tipo de entry (live, recording...) y con el tipo de contenido (video, audio, all)
     *
     * @param stream      El stream a validar
     * @param type        Los tipos permitidos (live, recording)
     * @param contentType El tipo de contenido permitido (video, audio, all)
     * @return true si el stream cumple con ambos filtros
     */
    private static boolean matches(Stream stream, String type, String contentType) {
        // filtrado por tipo de stream
        boolean typeMatches = type == null || ALL.equals(type) || (TYPE_LIVE.equals(type) && stream.getLive()) || (TYPE_RECORDING.equals(type) && !stream.getLive() || (TYPE_DOWNLOADED.equals(type) && RecordingsManager.getInstance().isDownloaded(stream)));
        // filtrado por tipo de contenido
        boolean contentTypeMatches = contentType == null || ALL.equals(contentType) || (CONTENT_TYPE_AUDIO.equals(contentType) && !isVideoStream(stream)) || (CONTENT_TYPE_VIDEO.equals(contentType) && isVideoStream(stream));
        // Both filters must pass, and a null or "all" value disables its filter. A type other than
        // live, recording or downloaded, such as personal_recording, matches no stream, which
        // yields an empty result.
        return typeMatches && contentTypeMatches;
    }

    /**
     * Returns new channel copies holding only downloaded streams and omits channels left empty;
     * the passed list and channels are unchanged.
     */
    public static List<Channel> filterDownloaded(List<Channel> channels) {
        List<Channel> result = new ArrayList<Channel>();
        for (Channel c : channels) {
            Channel channel = cloneChannel(c);
            Iterator<Stream> iterator = channel.getStreams().iterator();
            while (iterator.hasNext()) {
                Stream stream = iterator.next();
                if (!RecordingsManager.getInstance().isDownloaded(stream)) {
                    iterator.remove();
                }
            }
            if (channel.getStreams().size() > 0) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Shallow copy: a new stream list holding the same Stream objects, with a null list becoming
     * empty, so callers can remove streams without touching the source channel.
     */
    public static Channel cloneChannel(Channel c) {
        Channel channel = new Channel();
        channel.setId(c.getId());
        channel.setDescription(c.getDescription());
        channel.setImage(c.getImage());
        channel.setName(c.getName());
        channel.setPriority(c.getPriority());
        channel.setQuality(c.getQuality());
        channel.setStreams(c.getStreams() != null ? new ArrayList<Stream>(c.getStreams()) : new ArrayList<Stream>());
        channel.setPremiumContent(c.getPremiumContent());
        return channel;
    }

    /**
     * Visibility is applied before hiding, so an id in both lists ends up hidden.
     */
    public static List<Channel> filterChannels(List<Channel> channels, List<String> visibleIds, List<String> hiddenIds) {
        List<Channel> result = filterVisible(channels, visibleIds);
        return filterHidden(result, hiddenIds);
    }

    private static List<Channel> filterHidden(List<Channel> channels, List<String> hiddenIds) {
        List<Channel> result;
        // Each hidden id may name a channel, which drops it whole, or a stream, which drops only
        // that stream. Channels emptied this way are omitted. A null or empty list returns a
        // shallow copy of the input.
        if (hiddenIds != null && hiddenIds.size() != 0) {
            result = new ArrayList<Channel>();
            for (Channel c : channels) {
                if (!hiddenIds.contains(c.getId())) {
                    Channel channel = cloneChannel(c);
                    Iterator<Stream> it = channel.getStreams().iterator();
                    while (it.hasNext()) {
                        Stream s = it.next();
                        if (hiddenIds.contains(s.getId())) it.remove();
                    }
                    if (channel.getStreams().size() > 0) result.add(channel);
                }
            }
        } else result = new ArrayList<Channel>(channels);
        return result;
    }

    private static List<Channel> filterVisible(List<Channel> channels, List<String> visibleIds) {
        List<Channel> result;
        // A listed channel id keeps the whole channel. Otherwise only streams whose own ids are
        // listed survive. Example: visible [B, a1] keeps all of channel B, only a1 of channel A,
        // and drops channel C.
        if (visibleIds != null && visibleIds.size() != 0) {
            result = new ArrayList<Channel>();
            for (Channel c : channels) {
                if (!visibleIds.contains(c.getId())) {
                    Channel channel = cloneChannel(c);
                    Iterator<Stream> it = channel.getStreams().iterator();
                    while (it.hasNext()) {
                        Stream s = it.next();
                        if (!visibleIds.contains(s.getId())) {
                            it.remove();
                        }
                    }
                    if (channel.getStreams().size() > 0) result.add(channel);
                } else {
                    result.add(cloneChannel(c));
                }
            }
        } else result = new ArrayList<Channel>(channels);
        return result;
    }

    /**
     * Collects options through chained with* calls before build(); an option not set stays false
     * or null, which disables that filter or step.
     */
    public static final class ProgramsBuilder {
        private List<Channel> channels;
        private boolean showChannel;
        private String type;
        private String contentType;
        private List<String> lowPriorityIds;
        private boolean considerPositionOnSort;
        private boolean considerPosition;
        private boolean sort;

        public ProgramsBuilder(final List<Channel> channels) {
            this.channels = channels;
        }

        public ProgramsBuilder withShowChannel(boolean showChannel) {
            this.showChannel = showChannel;
            return this;
        }

        public ProgramsBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public ProgramsBuilder withContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ProgramsBuilder withLowPriorityIds(List<String> lowPriorityIds) {
            this.lowPriorityIds = lowPriorityIds;
            return this;
        }

        public ProgramsBuilder withConsiderPositionOnSort(boolean considerPositionOnSort) {
            this.considerPositionOnSort = considerPositionOnSort;
            return this;
        }

        public ProgramsBuilder withConsiderPosition(boolean considerPosition) {
            this.considerPosition = considerPosition;
            return this;
        }

        public ProgramsBuilder withSort(boolean sort) {
            this.sort = sort;
            return this;
        }

        public List<Object> build() {
            List<Object> elementEntries = new ArrayList<Object>();

            // Channel mode: returns channels. Stream mode: returns individual streams across
            // channels.
            if (showChannel) {
                // Works on a copy so the caller's channel list is not reordered or shrunk.
                List<Channel> filteredChannels = new ArrayList<Channel>(channels);

                if (sort) {
                    // Channel order follows each channel's first appearance in the sorted streams,
                    // e.g. sorted [b1,a1,b2] gives [B,A]. Each entry is the channel the stream
                    // references rather than a filtered clone.
                    List<Stream> streams = filterAndSortStreams(filteredChannels, type, contentType, lowPriorityIds, considerPositionOnSort);
                    List<String> channelIds = new ArrayList<String>();
                    filteredChannels.clear();
                    for (final Stream s : streams) {
                        if (!channelIds.contains(s.getChannel().getId())) {
                            filteredChannels.add(s.getChannel());
                            channelIds.add(s.getChannel().getId());
                        }
                    }
                } else {
                    // Unsorted channel mode keeps the original order, except that low-priority
                    // channels move to the end.
                    filterStreamChannels(filteredChannels, type, contentType, lowPriorityIds);
                }
                elementEntries.addAll(filteredChannels);

            } else {
                List<Stream> streams = filterStreams(channels, type, contentType);
                if (sort) {
                    sortStreams(streams, lowPriorityIds, considerPositionOnSort);
                } else {
                    // Safe to consume here because filterStreams returned a fresh list.
                    streams = alternateStreamByChannel(streams, considerPosition);
                }
                elementEntries.addAll(streams);
            }
            return elementEntries;
        }
    }
}
