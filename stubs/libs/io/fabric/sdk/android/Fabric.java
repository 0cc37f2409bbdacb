// A stand-in for Fabric (io.fabric.sdk.android), a crash-report service which no registry serves.
// A plain stand-in: it starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
