// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting SDK, which no registry serves:
// only the member the app calls. It starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
