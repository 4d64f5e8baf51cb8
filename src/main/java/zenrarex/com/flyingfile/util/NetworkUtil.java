package zenrarex.com.flyingfile.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

	private static NetworkUtil instance;

	public static NetworkUtil getInstance() {
		if (instance == null)
			instance = new NetworkUtil();
		return instance;
	}

	/** The Wi-Fi connection of this device, with its address in dotted form. */
	public class WifiNetworkInfo {
		private final String ipAddress;

		WifiNetworkInfo(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getIpAddress() {
			return ipAddress;
		}
	}

	/** First IPv4 address of an interface that is not loopback, or null. */
	public String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public WifiNetworkInfo getNetworkInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return new WifiNetworkInfo((ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff));
	}
}
