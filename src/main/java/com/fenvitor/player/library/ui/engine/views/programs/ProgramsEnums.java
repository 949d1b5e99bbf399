package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Values the programs screens read from their params.
 */
public class ProgramsEnums {

    /**
     * Content of a programs list ("content_type" param); the value is the text the filters of
     * ProgramsUtils compare with. TAB_CHANNEL stands for a list with a tab per channel.
     */
    public enum ContentType {
        ALL("all"),
        AUDIO("audio"),
        VIDEO("video"),
        TAB_CHANNEL("tab_channel");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
