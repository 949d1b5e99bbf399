// Stand-in for Google Ad Manager's PublisherAdRequest (play-services-ads, doubleclick), which cannot run here:
// it only keeps what the app puts in it, so the stand-in ads can log it; nothing is ever sent.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {

    private final List<String> keywords;
    private final List<String> testDevices;
    private final Map<String, List<String>> customTargeting;

    private PublisherAdRequest(Builder builder) {
        keywords = Collections.unmodifiableList(new ArrayList<>(builder.keywords));
        testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
        customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customTargeting));
    }

    @Override
    public String toString() {
        return "PublisherAdRequest{keywords=" + keywords + ", testDevices=" + testDevices
                + ", customTargeting=" + customTargeting + "}";
    }

    public static final class Builder {
        private final List<String> keywords = new ArrayList<>();
        private final List<String> testDevices = new ArrayList<>();
        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();

        public Builder addKeyword(String keyword) {
            // Keywords are kept here as a list, so a repeated keyword appears twice, while the
            // Mobile Ads builder holds keywords as a set and drops the repeat.
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, values == null ? new ArrayList<String>() : new ArrayList<>(values));
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
