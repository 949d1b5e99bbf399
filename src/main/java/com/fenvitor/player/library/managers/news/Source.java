package com.fenvitor.player.library.managers.news;

import java.io.Serializable;

/**
 * A news source of a component: a Facebook page, a Twitter account or an RSS feed url.
 */
public class Source implements Serializable {

    public enum SourceType {
        FACEBOOK,
        TWITTER,
        RSS
    }

    private SourceType type;

    // Page name, account handle or feed url
    private String id;

    // Display name of the source, when known
    private String name;

    public Source() {
    }

    /**
     * @param type the type name in any case, e.g. "rss" or "FACEBOOK"
     */
    public Source(String type, String id, String name) {
        this.type = SourceType.valueOf(type.toUpperCase());
        this.id = id;
        this.name = name;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return type + ":" + id + (name != null ? " (" + name + ")" : "");
    }
}
