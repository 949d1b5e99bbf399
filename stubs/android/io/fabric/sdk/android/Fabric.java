// Stand-in for Fabric (io.fabric.sdk.android), which cannot run here: with() starts the kits it is given (the
// stand-in Crashlytics and Answers, which only log and send nothing).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Context context;
    private final boolean debuggable;
    private final List<Kit> kits;

    private Fabric(Context context, boolean debuggable, List<Kit> kits) {
        this.context = context;
        this.debuggable = debuggable;
        this.kits = kits;
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
            // Kits are started here one after another on the calling thread, whereas Fabric runs
            // its kits' initialisation on background threads.
            for (Kit kit : fabric.kits) {
                Log.d(TAG, "starting " + kit.getClass().getSimpleName());
                kit.onStart(fabric.context, fabric.debuggable);
            }
        }
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private boolean debuggable;
        private final List<Kit> kits = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Fabric build() {
            return new Fabric(context, debuggable, kits);
        }
    }
}
