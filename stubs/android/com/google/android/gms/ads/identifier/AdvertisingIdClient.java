// Stand-in for Google Mobile Ads' AdvertisingIdClient (play-services-ads-identifier), which cannot run here: the
// advertising id belongs to Google Play services, which this device does not have, so none is available and the
// call fails the way it does on such a device (the caller logs it and leaves its advertiser id unset).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("No advertising id: Google Play services is not available on this device");
    }

    /** The advertising id. */
    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
