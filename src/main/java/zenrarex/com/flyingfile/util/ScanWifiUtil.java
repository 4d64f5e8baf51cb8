/*
 * Reconnects Wi-Fi through a one-shot broadcast receiver held in a static field. When it fires and
 * Wi-Fi is neither connected nor connecting, it looks in the latest scan results for the SSID
 * stored through setStrBeforeSSID and tries to enable it, falling back to the strongest visible
 * network. All state is static and shared, so the stored SSID must be set before the receiver
 * runs. Each run unregisters the receiver and clears isRunning, whatever the Wi-Fi state was.
 */
package zenrarex.com.flyingfile.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

@SuppressLint("NewApi")
public class ScanWifiUtil {

	/**
	 * Created lazily on first call; every field below is static, so all callers share the same
	 * state.
	 */
	private static ScanWifiUtil instance;
	
	public static ScanWifiUtil getInstance() {
		if (instance == null) {
			instance = new ScanWifiUtil();
		}
		return instance;
	}
	private static Context context;
	private static boolean isRunning = false;

	private static WifiManager wifiMan;

	/**
	 * SSID of the network to return to; it may be stored with or without double quotes, since
	 * matching strips every quote from both sides.
	 */
	private static String strBeforeSSID;
	private static int nBeforeNetworkID; 

	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Stored in the static field because addNewAccessPoint reads ScanWifiUtil.wifiMan, not
			// this local.
			ScanWifiUtil.wifiMan = wifiMan;
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = mWifi.getState();
			// Only a disconnected radio triggers a reconnect attempt; when already connected or
			// connecting the receiver just unregisters below.
			if(state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) 
			{

				List<ScanResult> scanResults = wifiMan.getScanResults();
				ScanResult origResult = null;
				ScanResult sResult = null;
				for(int i=0; i < scanResults.size(); i++)
				{
					String origSSID = scanResults.get(i).SSID;
					if(origSSID != null)
					{
						// Quoting and then stripping every quote leaves the scan SSID with no
						// quotes at all, so a stored "Home" in quotes and a scanned Home both
						// reduce to Home.
						String addQuoteSSID = "\"" + origSSID + "\"";
						String removeQuoteSSID = addQuoteSSID.replace("\"", "");
						String removeQuoteSSID2 = getStrBeforeSSID() == null ? null : getStrBeforeSSID().replace("\"", "");

						// The null check on the stored SSID runs first, so removeQuoteSSID2 is
						// never dereferenced when nothing was stored; the first matching result
						// wins.
						if(getStrBeforeSSID() != null && removeQuoteSSID2.equals(removeQuoteSSID))
						{
							origResult = scanResults.get(i);
							break;
						}
					}
				}

				boolean isSuccess = false;
				if(ScanWifiUtil.wifiMan != null)
				{
					if(origResult != null)
					{
						// If the remembered network cannot be enabled, the strongest network from
						// the same scan is tried instead, and the result of that second try is not
						// used.
						isSuccess = addNewAccessPoint(origResult);				
						if(!isSuccess)
						{
							sResult = calculateBestAP(scanResults);
							addNewAccessPoint(sResult);
						}					
					}
					else
					{
						sResult = calculateBestAP(scanResults);
						addNewAccessPoint(sResult);
					}
				}

				// Unregistering inside the handler makes each registration handle a single
				// broadcast; unregisterReceiver throws for a receiver that is not registered, so
				// this return keeps the second unregister below from running.
				context.unregisterReceiver(this);
				isRunning = false;
				return;

			}

			context.unregisterReceiver(this);
			isRunning = false;
		}


		// Keeps the earlier result on ties, because compareSignalLevel(a, b) is negative only when
		// a is weaker than b; an empty list gives null.
		public ScanResult calculateBestAP(List<ScanResult> scanResults)
		{
			ScanResult sResult = null;
			for(ScanResult result : scanResults)
			{
				if (sResult == null || WifiManager.compareSignalLevel(sResult.level,result.level)<0) 
				{
					sResult = result;
				}
			}

			// Wrapped because sResult is null for an empty list; the exception is swallowed so
			// that null is still returned.
			try
			{ Log.d("sResult", String.format("%s networks found. %s is the strongest. %s is the bsid", scanResults.size(), sResult.SSID, sResult.BSSID)); }
			catch(Exception ex) {}; 
			return sResult;
		}


		// Returns what enableNetwork reports, or false if any step throws, as it does for a null
		// scan result. A network already saved under the same SSID is enabled by its existing ID,
		// and the configuration built here is added only when no saved entry matches; passing true
		// to enableNetwork disables the other saved networks.
		@SuppressLint("DefaultLocale")
		public boolean addNewAccessPoint(ScanResult sResult)
		{
			try {
				WifiConfiguration wifiConfig = new WifiConfiguration();
				wifiConfig.SSID = "\"" + sResult.SSID + "\"";

				String cap =  sResult.capabilities;
				// Capabilities are matched as lowercase substrings in this order: open, or none of
				// wep, wpa and rsn (e.g. "[ESS]"), gives an open profile; then wep; then wpa (e.g.
				// "[WPA2-PSK-CCMP][ESS]"); a string with rsn but no wpa reaches the last branch.
				if (cap.toLowerCase().contains("open") == true
						|| !(cap.toLowerCase().contains("wep") || cap.toLowerCase().contains("wpa") || cap.toLowerCase().contains("rsn"))) 
				{
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedAuthAlgorithms.clear();
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				} 
				else if (cap.toLowerCase().contains("wep") == true) 
				{
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wifiConfig.wepTxKeyIndex = 0;
				}
				else if(cap.toLowerCase().contains("wpa") == true)
				{
					wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);                
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				}
				else
				{
					wifiConfig.hiddenSSID = true; 
					wifiConfig.status = WifiConfiguration.Status.ENABLED;
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				}

				// Saved configurations hold the SSID in double quotes, so the scan SSID is quoted
				// the same way before comparing.
				List<WifiConfiguration> configuration = wifiMan.getConfiguredNetworks();
				String strCompareSSID = "\"" + sResult.SSID + "\"";
				boolean bAlredyFile = false;
				int nAlredyNetworkID = 0;

				for(int i=0; i < configuration.size(); i++)
				{
					if(configuration.get(i).SSID.equals(strCompareSSID))
					{
						bAlredyFile = true;
						nAlredyNetworkID = configuration.get(i).networkId;
						break;
					}
				}

				Log.d("peerlistactivity", ""+strCompareSSID);
				if (bAlredyFile) {
					boolean bEnable = wifiMan.enableNetwork(nAlredyNetworkID, true);
					Log.d("peerlistactivity", "이미 설정에 저장되어 있는 프로파일"+ bEnable);
					return bEnable;					
				} else {									
					int netId = wifiMan.addNetwork(wifiConfig);	
					boolean bEnable = wifiMan.enableNetwork(netId, true);
					Log.d("peerlistactivity", "설정에 저장되어있는 프로파일이 아니다."+bEnable);
					return bEnable;
				}

			} catch (Exception e) {

				return false;
			}
		}


	};


	public static String getStrBeforeSSID() {
		return strBeforeSSID;
	}


	public static void setStrBeforeSSID(String strBeforeSSID) {
		ScanWifiUtil.strBeforeSSID = strBeforeSSID;
	}


	public static int getnBeforeNetworkID() {
		return nBeforeNetworkID;
	}


	public static void setnBeforeNetworkID(int nBeforeNetworkID) {
		ScanWifiUtil.nBeforeNetworkID = nBeforeNetworkID;
	}


}
