package zenrarex.com.flyingfile.wifidirect.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;

/**
 * Called by the socket services once the hand-shake is done: brings the explorer to the front,
 * which starts receiving on the new socket.
 */
public class WifiDirectFileExplorerActivityUtil {

    public static void run(Context context, WifiP2pInfo info) {
        WifiDirectFileExplorerActivity.p2pInfo = info;
        Intent intent = new Intent(context, WifiDirectFileExplorerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(WifiDirectFileExplorerActivity.EXTRA_CONNECTED, true);
        context.startActivity(intent);
    }
}
