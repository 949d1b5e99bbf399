/*
 * Binds stream data to the widgets of a list row: the download/delete and share buttons,
 * description, date and duration text, rounded artwork, and a play icon or play animation.
 * setDownloadLogic attaches a click handler that drives the recordings manager. It then subscribes
 * to that manager's status updates so the icon and progress view follow the download, and hands
 * the Subscription back to the caller. All image loading goes through GlideManager with a center
 * crop and rounded corners whose radius comes from one shared dimension resource. Every method is
 * static, and the only state left behind is the listeners and subscription attached to the views.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Subscription;
import rx.functions.Action1;

public class StreamListUtility {
    private static final String TAG = StreamListUtility.class.getSimpleName();

    /**
     * Picks one of three branches. A personal recording gets a delete button and no subscription.
     * Live, YouTube or station-restricted streams hide the button and return null. Any other
     * stream gets a download toggle and a status subscription, which is the only non-null result;
     * the progress view is touched only in that last branch.
     */
    public static Subscription setDownloadLogic(Stream stream, final ImageView downloadImage, final ProgressView progressView, final AnalyticsManager.StreamActionScreen screen) {
        if (Util.isPersonalRecording(stream)) {
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setImageResource(R.drawable.p_u_delete);
            downloadImage.setContentDescription("delete");
            downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecordingsManager.getInstance().deletePersonalRecording(stream);
                }
            });
            return null;
        } else if (stream.getLive() || stream.getType() == Stream.TypeEnum.YOUTUBE || isDownloadRestrictedForStream(stream)) {
            downloadImage.setVisibility(View.GONE);
            return null;
        } else {

            Log.d(TAG, "setDownloadLogic");
            downloadImage.setVisibility(View.VISIBLE);
            // The initial icon only tells downloaded from not downloaded; a download already in
            // progress shows the download icon here, and the stop icon for that case is set only
            // by the subscription below.
            if (RecordingsManager.getInstance().isDownloaded(stream)) {
                downloadImage.setImageResource(R.drawable.p_u_delete);
                downloadImage.setContentDescription("delete");
            } else {
                downloadImage.setImageResource(R.drawable.p_u_download);
                downloadImage.setContentDescription("download");
            }

            downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick");
                    // State is re-read on every tap, not captured at bind time, so the action
                    // matches what the manager reports now: delete if downloaded, stop if
                    // downloading, otherwise start.
                    if (RecordingsManager.getInstance().isDownloaded(stream)) {
                        Log.d(TAG, "deleteFile");

                        RecordingsManager.getInstance().deleteFile(stream);
                        // Deleting resets the icon at once, while stopping a download leaves the
                        // icon for the status subscription to update.
                        downloadImage.setImageResource(R.drawable.p_u_download);
                        downloadImage.setContentDescription("download");
                    } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                        Log.d(TAG, "stop download");
                        RecordingsManager.getInstance().stopDownload(stream);
                    } else {
                        Log.d(TAG, "start download");
                        // The stop icon is set before the download starts, so the button changes
                        // as soon as it is tapped.
                        downloadImage.setImageResource(R.drawable.p_u_stop_download);
                        downloadImage.setContentDescription("stop");
                        // The station lookup can return null for an unknown channel, and that
                        // value is passed to the analytics call unchanged.
                        AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream,
                                AnalyticsManager.StreamAction.download, screen);
                        RecordingsManager.getInstance().startDownload(stream);
                    }
                }
            });

            // The callback parameter named stream is a RecordingStatus, not the outer Stream. The
            // progress view is visible only in the DOWNLOADING case, and any status not listed
            // leaves the views as they are.
            return RecordingsManager.getInstance().subscribe(stream, new Action1<RecordingStatus>() {
                @Override
                public void call(RecordingStatus stream) {
                    switch (stream.status) {
                        case NOT_DOWNLOADED:
                            progressView.setVisibility(View.GONE);
                            downloadImage.setImageResource(R.drawable.p_u_download);
                            downloadImage.setContentDescription("download");
                            break;
                        case DOWNLOADING:
                            progressView.setVisibility(View.VISIBLE);
                            progressView.setProgress(stream.progress);
                            downloadImage.setImageResource(R.drawable.p_u_stop_download);
                            downloadImage.setContentDescription("stop");
                            break;
                        case DOWNLOADED:
                            progressView.setVisibility(View.GONE);
                            downloadImage.setImageResource(R.drawable.p_u_delete);
                            downloadImage.setContentDescription("delete");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Personal recordings have the share button hidden, and no listener is attached to it.
     */
    public static void setShareLogic(Stream stream, ImageView shareImage) {
        if (Util.isPersonalRecording(stream)) {
            shareImage.setVisibility(View.GONE);
        } else {
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareManager.getInstance().shareStream(stream);
                }
            });
        }
    }

    /**
     * A null or empty description hides the view; otherwise the text is the description alone,
     * because it is appended to an empty string.
     */
    public static void setDescriptionLogic(Stream stream, TextView descriptionTextView) {
        String description = "";
        if (stream.getDescription() != null && !stream.getDescription().isEmpty()) {
            description += stream.getDescription();
        }
        if (!description.isEmpty()) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Restriction is a per-station flag read through BooleanUtil. A channel with no known station
     * counts as not restricted, so its download button stays available.
     */
    public static boolean isDownloadRestrictedForStream(Stream s) {
        Station station = StationManager.getInstance().getStationForChannel(s.getChannel().getId());
        if (station != null) {
            return BooleanUtil.getBooleanValue(station.getDownloadsDisabled());
        }
        return false;
    }

    /**
     * Each branch sets both the max lines and the ellipsize mode, so whatever mode the view had
     * before is fully replaced. For example, expand false caps the text at two lines with a
     * trailing ellipsis.
     */
    public static void setDescriptionLogic(String description, TextView descriptionTextView, boolean expand) {
        if (description != null && !description.isEmpty()) {

            descriptionTextView.setVisibility(View.VISIBLE);
            if (expand) {
                descriptionTextView.setMaxLines(Integer.MAX_VALUE);
                descriptionTextView.setEllipsize(null);
            } else {
                descriptionTextView.setMaxLines(2);
                descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
            descriptionTextView.setText(description);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Live streams get an empty string and a hidden view. For other streams the text is the
     * localized creation date, a space, the point string, then the formatted duration, with no
     * separator between the point string and the duration.
     */
    public static void setDurationLogic(Stream stream, TextView durationTextView) {
        String duration = "";
        if (!stream.getLive()) {
            duration += DateUtil.getLocalizedShortDate(stream.getCreationTime()) + " " + durationTextView.getContext().getString(R.string.point);
            duration += TimeUtil.formatDuration(stream.getDuration());
        }
        if (!duration.isEmpty()) {
            durationTextView.setVisibility(View.VISIBLE);
            durationTextView.setText(duration);
        } else {
            durationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * This variant formats the duration with formatTimeSimplified and adds the date and point
     * prefix only when showTime is true. Live streams are still hidden whatever showTime is.
     */
    public static void setDurationLogic(Stream stream, TextView durationTextView, boolean showTime) {
        String duration = "";
        if (!stream.getLive()) {
            if (showTime) {
                duration += DateUtil.getLocalizedShortDate(stream.getCreationTime()) + " " + durationTextView.getContext().getString(R.string.point);
            }
            duration += TimeUtil.formatTimeSimplified(stream.getDuration());
        }
        if (!duration.isEmpty()) {
            durationTextView.setVisibility(View.VISIBLE);
            durationTextView.setText(duration);
        } else {
            durationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The URL falls back from the stream image to the channel image when the stream's image is
     * null or empty. The default drawable is used only when the channel image is null, so an empty
     * channel URL still goes to setRoundImage. The default is chosen by Util.isVideo: video or
     * audio.
     */
    public static void setImageLogicWithDefaults(Stream stream, ImageView logoImage) {
        String url = stream.getImage();
        logoImage.setVisibility(View.VISIBLE);
        if (url == null || url.isEmpty()) {
            url = stream.getChannel().getImage();
        }
        if (url == null) {
            // The zero is overwritten in both branches below.
            Integer res = 0;
            if (Util.isVideo(stream)) {
                res = R.drawable.an_video_default;
            } else {
                res = R.drawable.an_audio_default;
            }
            setRoundImage(res, logoImage);
        } else {
            setRoundImage(url, logoImage);
        }
    }

    /**
     * A null or empty URL loads defaultResource with the same crop and rounded-corner transforms;
     * any other URL goes to setRoundImage.
     */
    public static void setImageLogic(String url, ImageView logoImage, Integer defaultResource) {
        logoImage.setVisibility(View.VISIBLE);
        if (url == null || url.isEmpty()) {
            RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCornersTransformation(
                    logoImage.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius), 0));
            GlideManager.getGlide(logoImage.getContext(), defaultResource)
                    .centerCrop()
                    .apply(requestOptions)
                    .into(logoImage);
        } else {
            setRoundImage(url, logoImage);
        }
    }

    public static void setRoundImage(String url, ImageView imageView) {
        Log.d(TAG, "setRoundImage " + url);

        // Crop runs before rounding, so the corners are cut on the cropped bounds. The radius
        // comes from the an_programs_image_round_radius dimension, and the margin is 0.
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCornersTransformation(
                imageView.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius), 0));
        GlideManager.getGlide(imageView.getContext(), url)
                .centerCrop()
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Same pipeline as the URL overload, but Glide loads a drawable resource id.
     */
    public static void setRoundImage(int res, ImageView imageView) {
        Log.d(TAG, "setRoundImage " + res);

        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCornersTransformation(
                imageView.getResources().getDimensionPixelSize(R.dimen.an_programs_image_round_radius), 0));
        GlideManager.getGlide(imageView.getContext(), res)
                .centerCrop()
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * The content description is set from the state first; in STARTED it is then cleared to an
     * empty string. The STARTED case shows the animation container, starts the animation and
     * removes the title's compound drawables. Any other state stops and hides the animation, but
     * does not restore the title drawables or the content description.
     */
    public static void setPlayStateForEntry(TextView titleTextView, ImageView playImage, View playAnimation, PlayAnimationView playAnimationView, EntryEvent.State state) {
        playImage.setContentDescription(Util.getPlayImageContentDescription(state));
        switch (state) {
            case STARTED:
                if (playAnimation != null) {
                    playAnimation.setVisibility(View.VISIBLE);
                }
                if (playAnimationView != null) {
                    playAnimationView.start();
                }
                if (playImage != null) {
                    playImage.setContentDescription("");
                }
                if (titleTextView != null) {
                    titleTextView.setCompoundDrawables(null, null, null, null);
                }
                break;
            default:
                if (playAnimationView != null) {
                    playAnimationView.stop();
                }
                if (playAnimation != null) {
                    playAnimation.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Swaps the play icon and the animation: STARTED shows and starts the animation and hides the
     * icon, and every other state stops and hides the animation and shows the icon again.
     */
    public static void setPlayStateForEntry(ImageView playImage, PlayAnimationView playAnimationView, EntryEvent.State state) {
        playImage.setContentDescription(Util.getPlayImageContentDescription(state));
        switch (state) {
            case STARTED:
                if (playAnimationView != null) {
                    playAnimationView.setVisibility(View.VISIBLE);
                    playAnimationView.start();
                }
                if (playImage != null) {
                    playImage.setVisibility(View.GONE);
                }
                break;
            default:
                if (playAnimationView != null) {
                    playAnimationView.setVisibility(View.GONE);
                    playAnimationView.stop();
                }
                if (playImage != null) {
                    playImage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
