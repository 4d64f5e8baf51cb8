/*
 * Process-wide holder for the session's connected Socket and, on the group owner, its
 * ServerSocket, reached through getInstance.
 */
package zenrarex.com.flyingfile.wifidirect.model;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * The connected socket of the session, and the group owner's server socket.
 */
public class WifiDirectSocket {
    private static WifiDirectSocket instance;

    private Socket socket;
    private ServerSocket srvSocket;

    public static WifiDirectSocket getInstance() {
        // The holder is created on the first call, and later calls return that same object, so a
        // stored socket stays reachable until it is replaced.
        if (instance == null) {
            instance = new WifiDirectSocket();
        }
        return instance;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public ServerSocket getSrvSocket() {
        return srvSocket;
    }

    public void setSrvSocket(ServerSocket srvSocket) {
        this.srvSocket = srvSocket;
    }
}
