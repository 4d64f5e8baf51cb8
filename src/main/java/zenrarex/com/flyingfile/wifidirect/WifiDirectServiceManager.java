package zenrarex.com.flyingfile.wifidirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.Closeable;

import zenrarex.com.flyingfile.wifidirect.model.WifiDirectSocket;
import zenrarex.com.flyingfile.wifidirect.task.SocketClientService;
import zenrarex.com.flyingfile.wifidirect.task.SocketServerService;

/**
 * Ends a Wi-Fi Direct session: closes its sockets (which ends the waiting socket services and the
 * receive thread) and stops the services.
 */
public class WifiDirectServiceManager {
    private static WifiDirectServiceManager instance;
    private static ComponentName serviceClient;

    public static WifiDirectServiceManager getInstance() {
        if (instance == null) {
            instance = new WifiDirectServiceManager();
        }
        return instance;
    }

    /** The SocketClientService started for this session, as returned by startService. */
    public static void setServiceClient(ComponentName serviceClient) {
        WifiDirectServiceManager.serviceClient = serviceClient;
    }

    public void finishAllService(Context context) {
        WifiDirectSocket wifiDirectSocket = WifiDirectSocket.getInstance();
        close(wifiDirectSocket.getSocket());
        close(wifiDirectSocket.getSrvSocket());
        wifiDirectSocket.setSocket(null);
        wifiDirectSocket.setSrvSocket(null);

        context.stopService(new Intent(context, SocketServerService.class));
        if (serviceClient != null) {
            context.stopService(new Intent(context, SocketClientService.class));
            serviceClient = null;
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
