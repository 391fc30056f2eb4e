// Stand-in for io.fabric.sdk.android.Kit (Fabric): not served by Maven Central. A component that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
