package zenrarex.com.flyingfile.wifidirect.model;

/**
 * One send of the selected files; the cancel flag is set from the UI and read by the sending
 * thread between chunks.
 */
public class WifiDirectFileSendDomain {
    private volatile boolean cancel = false;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
