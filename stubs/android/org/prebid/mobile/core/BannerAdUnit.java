// Stand-in for Prebid Mobile's BannerAdUnit (org.prebid.mobile.core), which cannot run here.
package org.prebid.mobile.core;

import java.util.ArrayList;
import java.util.List;

public class BannerAdUnit extends AdUnit {

    private final List<int[]> sizes = new ArrayList<>();

    public BannerAdUnit(String code, String configId) {
        super(code, configId);
    }

    public void addSize(int width, int height) {
        sizes.add(new int[]{width, height});
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("BannerAdUnit{" + getCode() + ", sizes=");
        for (int[] size : sizes) {
            s.append(size[0]).append('x').append(size[1]).append(' ');
        }
        return s.append('}').toString();
    }
}
