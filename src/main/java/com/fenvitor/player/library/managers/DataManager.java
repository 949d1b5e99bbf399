package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.managers.profile.ProfileManager;

/**
 * Data about the user that analytics attach to what they send.
 */
public class DataManager {

    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }

    private DataManager() {
    }

    /**
     * Id of the user profile, or null while there is no profile yet
     */
    public String getUserId() {
        ProfileManager profileManager = ProfileManager.getInstance();
        if (profileManager == null) {
            return null;
        }
        String uid = profileManager.getUid();
        return uid.isEmpty() ? null : uid;
    }
}
