/*
 * Callbacks receiving the raw host list, then a completion notice.
 */
package app.remote;

import java.util.ArrayList;

public interface DiscoveryListener {
	public void onHostsFound(ArrayList hosts);
	public void onDiscoveryFinished();
}
