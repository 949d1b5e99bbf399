/*
 * Keeps one icon, with a progress ring behind it, in step with the download state of one stream.
 * The state arrives two ways: setStream asks RecordingsManager when a stream is bound, and
 * setDownloadIndicatorState applies status updates pushed from outside, which is the only way the
 * progress becomes visible. A click reads the manager's state again and then starts, stops or
 * deletes. A delete goes through DeleteDialog when a FragmentManager was given, and runs at once
 * otherwise.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Download control of a stream card: the download icon starts a download, the stop icon (shown
 * over the progress while downloading) stops it, and the delete icon removes the downloaded file
 * once the user confirms.
 */
public class DownloadIndicator extends FrameLayout implements View.OnClickListener {

    /**
     * Added before the icon, so the FrameLayout draws it underneath; hidden except while a
     * DOWNLOADING status is shown.
     */
    private ProgressView progressView;
    private ImageView icon;
    /**
     * Stream whose state is shown; null until setStream, and clicks are ignored until then.
     */
    private Stream stream;
    private FragmentManager fragmentManager;

    public DownloadIndicator(Context context) {
        super(context);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressView = new ProgressView(context);
        progressView.setDownloadProgressColor(getResources().getColor(R.color.an_programs_download_progress));
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showDownload();

        // The listener sits on the whole frame, so a tap anywhere on the progress area counts as
        // well.
        setOnClickListener(this);
    }

    /**
     * Used to ask for the confirmation before a delete
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Binds the view to a stream, e.g. when a card is reused. The progress is always hidden here
     * and only the icon follows the manager; a stream that is both downloaded and downloading
     * shows delete, as downloaded is checked first.
     */
    public void setStream(Stream stream) {
        this.stream = stream;
        progressView.setVisibility(GONE);
        if (RecordingsManager.getInstance().isDownloaded(stream)) {
            showDelete();
        } else if (RecordingsManager.getInstance().isDownloading(stream)) {
            showStop();
        } else {
            showDownload();
        }
    }

    /**
     * Each of the three handled statuses sets both the progress visibility and the icon, so
     * nothing is left over from the previous look.
     */
    public void setDownloadIndicatorState(RecordingStatus recordingStatus) {
        switch (recordingStatus.status) {
            case NOT_DOWNLOADED:
                progressView.setVisibility(GONE);
                showDownload();
                break;
            case DOWNLOADING:
                progressView.setVisibility(VISIBLE);
                progressView.setProgress(recordingStatus.progress);
                showStop();
                break;
            case DOWNLOADED:
                progressView.setVisibility(GONE);
                showDelete();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (stream == null) {
            return;
        }
        // the manager's state decides, not the icon
        if (RecordingsManager.getInstance().isDownloaded(stream)) {
            confirmDelete();
        } else if (RecordingsManager.getInstance().isDownloading(stream)) {
            RecordingsManager.getInstance().stopDownload(stream);
        } else {
            // The stop icon is set at once, before the manager reports DOWNLOADING, so the tap has
            // immediate feedback; the progress stays hidden until that status arrives.
            showStop();
            // Records the download with the station that owns the stream's channel, on the list
            // screen.
            AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream,
                    AnalyticsManager.StreamAction.download, AnalyticsManager.StreamActionScreen.list);
            RecordingsManager.getInstance().startDownload(stream);
        }
    }

    private void confirmDelete() {
        // Copied from the field because setStream may bind another stream while the dialog is
        // open; the confirmed delete still applies to the stream that was tapped.
        final Stream toDelete = stream;
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                RecordingsManager.getInstance().deleteFile(toDelete);
                // Reference check: the icon is reset only if the view still shows the deleted
                // stream, so a reused card keeps the look of its new stream.
                if (toDelete == stream) {
                    showDownload();
                }
            }
        };
        // Without a FragmentManager the dialog can't be shown, so the file is deleted with no
        // question.
        if (fragmentManager == null) {
            delete.run();
            return;
        }
        DeleteDialog dialog = new DeleteDialog();
        dialog.onConfirm = delete;
        dialog.streamName = toDelete.getName();
        dialog.show(fragmentManager, "dialog");
    }

    private void showDownload() {
        icon.setImageResource(R.drawable.p_u_download);
        icon.setContentDescription("download");
    }

    private void showStop() {
        icon.setImageResource(R.drawable.p_u_stop_download);
        icon.setContentDescription("stop");
    }

    private void showDelete() {
        icon.setImageResource(R.drawable.p_u_delete);
        icon.setContentDescription("delete");
    }

    /**
     * Asks whether the downloaded file of a stream is to be deleted
     */
    public static class DeleteDialog extends DialogFragment {
        /**
         * Set directly by confirmDelete after construction, not through fragment arguments.
         */
        private Runnable onConfirm;
        private String streamName;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(streamName)
                    .setMessage(StringsManager.getInstance().getString(R.string.an_delete_download_question))
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes runs the delete only when a callback was set; No has no listener
                            // and just closes the dialog.
                            if (onConfirm != null) {
                                onConfirm.run();
                            }
                        }
                    })
                    .setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), null)
                    .create();
        }
    }
}
