package zenrarex.com.flyingfile.wifidirect.model;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

/**
 * The Wi-Fi Direct session of this device: its own device, the group it is in, and what the
 * other device told in the hand-shake.
 */
public class WifiDirect {
    private static WifiP2pDevice p2pDev;
    private static WifiP2pInfo p2pInfo;
    private static String strOtherDeviceName;
    private static String strOtherDeviceAddress;
    private static boolean otherCrypt = false;

    public static WifiP2pDevice getP2pDev() {
        return p2pDev;
    }

    public static void setP2pDev(WifiP2pDevice p2pDev) {
        WifiDirect.p2pDev = p2pDev;
    }

    public static WifiP2pInfo getP2pInfo() {
        return p2pInfo;
    }

    public static void setP2pInfo(WifiP2pInfo p2pInfo) {
        WifiDirect.p2pInfo = p2pInfo;
    }

    public static String getStrOtherDeviceName() {
        return strOtherDeviceName;
    }

    public static void setStrOtherDeviceName(String strOtherDeviceName) {
        WifiDirect.strOtherDeviceName = strOtherDeviceName;
    }

    public static String getStrOtherDeviceAddress() {
        return strOtherDeviceAddress;
    }

    public static void setStrOtherDeviceAddress(String strOtherDeviceAddress) {
        WifiDirect.strOtherDeviceAddress = strOtherDeviceAddress;
    }

    /** Whether the other device encodes its file payload with Crypt. */
    public static boolean isOtherCrypt() {
        return otherCrypt;
    }

    public static void setOtherCrypt(boolean otherCrypt) {
        WifiDirect.otherCrypt = otherCrypt;
    }
}
