package com.fenvitor.player.library.react;

import com.facebook.react.bridge.ReadableMap;

/**
 * Interface to talk to react classes
 */
public interface ReactListener {

    /**
     * Close
     */
    void finish();

    /**
     * Called when JS invokes done on PlayerModule with this component's id.
     */
    void done();

    /**
     * Open a specific view
     * @param typename this represents the name of the screen to be loaded
     */
    void openView(String typename, ReadableMap params);
}
