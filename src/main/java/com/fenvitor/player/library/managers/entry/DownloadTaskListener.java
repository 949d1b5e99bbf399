package com.fenvitor.player.library.managers.entry;

import android.view.View;

/**
 * Told how a download of the DownloadManager goes. The calls come on the download thread.
 */
public interface DownloadTaskListener {

    /**
     * The whole file is at its path
     */
    void onDownloadSuccess(String url, String file);

    /**
     * The download stopped on an error; no file is left at the path
     */
    void onDownloadFailed(String url, String file, Exception e);

    /**
     * @param progress percent of the file received, 0 to 100
     */
    void onDownloadProgress(String url, String file, int progress);

    /**
     * The download was cancelled; no file is left at the path
     */
    void onDownloadCancel(String url, String file);

    /**
     * The view that shows the download, if the listener has one
     */
    void setView(View view);
}
