package zenrarex.com.flyingfile.wifidirect.listener;

/**
 * What the receive thread hands to the screen that runs it.
 */
public interface WifiDirectReceiveThreadCallback {
    /** The other device holds offset bytes of the file just announced; flag is its Duplication setting. */
    void onNeedFileAppend(long offset, byte flag);

    /** type is the frame that ended the transfer (254: the sender cancelled). */
    void onError(int type, boolean isSocketError);

    /** The other device left the session. */
    void onExit();
}
