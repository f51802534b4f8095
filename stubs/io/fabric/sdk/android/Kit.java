// Stand-in for Fabric's Kit type (see Fabric.java): what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
