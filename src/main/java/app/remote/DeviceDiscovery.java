package app.remote;

import android.content.Context;
import android.net.wifi.WifiManager;

import lordaZa.project.network.NetworkException;

import java.net.InetAddress;
import java.util.ArrayList;

import app.discovery.ConnectionFactory;
import app.discovery.UdpDiscovery;
import app.network.Driver;
import app.network.BaseDriver;
import app.network.PacketReceiver;
import app.network.RemoteServerClient;
import app.network.SiudiDriver;
import app.network.Stick3Device;
import app.network.StickRemote;

public class DeviceDiscovery implements Driver, app.discovery.DiscoveryListener, PacketReceiver.ClientListener {
	private static Context appContext;

	private static DeviceDiscovery instance;
	
	private String lastMessage = "";
	
	public static BaseDriver localDevice;
	private DiscoveryListener listener;
	private boolean started = false;
	private static ArrayList discoveredHosts;
	
	public static DeviceDiscovery getInstance() {
		if (instance == null) {
			instance = new DeviceDiscovery();
		}
		return instance;
	}
	
	@Override
	public void onDiscoveryStart() {
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onClosed() {
	}

	/**
	 * A finish hands the listener the hosts found, none when nothing answered, then reports the
	 * end; cancelling reports only the end.
	 */
	@Override
	public void onDiscoveryEnd() {
		listener.onHostsFound(discoveredHosts);
		listener.onDiscoveryFinished();
	}

	public void onSearchCancelled() {
		listener.onDiscoveryFinished();
	}

	@Override
	public void onRoundStart() {
	}
	
	/**
	 * Each start empties the list of found hosts. A null listener keeps the one from an earlier
	 * start, so callbacks need a listener given at least once.
	 */
	public void start(Context context, DiscoveryListener listener) {
		appContext = context;
		discoveredHosts = new ArrayList();

		if (listener != null) {
			this.listener = listener;
		}
		
		try {
			UdpDiscovery.getInstance(context).startDiscovery(
					this, this,
					Stick3Device.class,
					RemoteServerClient.class,
					SiudiDriver.class,
                	StickRemote.class);
		} catch (NetworkException e) {
			// A registration failure is printed and ends the search, so the listener hears its end.
			System.err.println(e.toString());
			onSearchCancelled();
		}
	}
	
	public void stop() {
		if (appContext != null)
			UdpDiscovery.getInstance(appContext).stopDiscovery();
		ConnectionFactory.getInstance().releaseAll(this);
	}

	@Override
	public void onClientFound(BaseDriver device, InetAddress address) {
		
		//	add only if no known host has this address
		for (Object item : discoveredHosts) {
			BaseDriver driver = (BaseDriver)item;
			if (driver.getAddress().equals(address.getHostAddress())) {
				return;
			}
		}
		
		discoveredHosts.add(device);
		// The listener is handed the shared list itself, which keeps growing as hosts are found.
		listener.onHostsFound(discoveredHosts);
	}

	@Override
	public void onReceived(InetAddress address, byte[] packet) {
        WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
        int myIp = wifiManager.getConnectionInfo().getIpAddress();           
        
        // the Wi-Fi address is stored with its first octet in the lowest byte
        String ip = (myIp & 0xff) + "." + (myIp >> 8 & 0xff) + "." + (myIp >> 16 & 0xff) + "." + (myIp >> 24 & 0xff);
        
        // ignore packets sent by this device
        if (ip.equals(address.getHostAddress())) {
        	return;
        }

		// Packets of 8 bytes or fewer are dropped before index 8 is read.
		if (packet.length <= 8) {
			return;
		}

        // A zero byte at index 8 also drops the packet.
        if (packet[8] == 0) {
        	return;
        }
        
    	// Remaining packets go to PacketReceiver with this object as its ClientListener, so found
    	// hosts come back through onClientFound.
    	new PacketReceiver(appContext, this).execute(address, packet);
	}
}
