/*
 * Lazily created singleton that checks whether a host answers InetAddress.isReachable within five
 * seconds. It accepts either a host string or an already resolved address.
 */
package zenrarex.com.flyingfile.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkPingTest {

	private static NetworkPingTest instance;
	
	public static NetworkPingTest getInstance(){
		if( instance == null ){
			instance = new NetworkPingTest();
		}
		
		return instance;
	}
	
	public boolean isConnected(String strServerIp) {
        int timeOut = 5000;
        InetAddress address = null;
        try {
			// A name that cannot be resolved returns false before any reachability probe is made.
			// Resolving a name may itself block while a DNS lookup runs.
			address = InetAddress.getByName(strServerIp.toString());
		} catch (UnknownHostException e2) {
			return false;
		}
        try {
			if (address.isReachable(timeOut)) {
			    return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
	public boolean isConnected(InetAddress address) {
        int timeOut = 5000;
        
        try{
        	if (address.isReachable(timeOut)) {
			    return true;
			}
        }catch (Exception e) {
        	return false;
		}
		return false;
	}
	
}
