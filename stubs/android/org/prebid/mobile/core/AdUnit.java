// Stand-in for Prebid Mobile's AdUnit (org.prebid.mobile.core), which cannot run here: an ad unit the stand-in
// Prebid is told about.
package org.prebid.mobile.core;

public abstract class AdUnit {

    private final String code;
    private final String configId;

    protected AdUnit(String code, String configId) {
        this.code = code;
        this.configId = configId;
    }

    public String getCode() {
        return code;
    }

    public String getConfigId() {
        return configId;
    }
}
