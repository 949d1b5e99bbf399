package com.fenvitor.player.radioespn980;

/**
 * Permission names use the BuildConfig.APPLICATION_ID prefix; keep them in step.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission used for receiving cloud messages.
         */
        public static final String C2D_MESSAGE = "com.example.newsapp.permission.C2D_MESSAGE";
    }
}
