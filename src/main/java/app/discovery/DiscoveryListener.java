/*
 * Callbacks UdpDiscovery fires when a discovery run starts, when its first round starts and when
 * it ends.
 */
package app.discovery;

public interface DiscoveryListener {
    void onDiscoveryStart();

    void onRoundStart();

    void onDiscoveryEnd();
}
