// Stand-in for Prebid Mobile's PrebidException (org.prebid.mobile.core), which cannot run here: thrown by the
// stand-in Prebid.init for a setup it cannot accept.
package org.prebid.mobile.core;

public class PrebidException extends Exception {

    public PrebidException(String message) {
        super(message);
    }
}
