// Stand-in for Fabric (the crash-reporting service's kit host), which is not served here.
// It starts no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            return this;
        }

        public Builder appIdentifier(String identifier) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
