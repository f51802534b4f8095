// Stand-in for Crashlytics (com.crashlytics.android), which no registry serves: the kit the app
// hands to Fabric.with. It collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
