package com.fenvitor.player.library;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: from it Glide's annotation processor writes GlideApp and GlideRequest,
 * the typed entry points the app loads its images through.
 */
@GlideModule
public final class PlayerGlideModule extends AppGlideModule {

    /**
     * Every module the app uses is declared here, none is read from the manifest
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
