/*
 * Turns transfer events raised on the send and receive threads into calls on the explorer
 * activity. Each send method packs its arguments into a Message under a private code.
 * handleMessage runs on the main thread, unpacks the message and calls the matching activity
 * method, so the UI code never runs on a worker thread.
 */
package zenrarex.com.flyingfile.wifidirect.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivity;

/**
 * Carries the transfer events of the send and receive threads to the explorer screen on the
 * main thread.
 */
public class WifiDirectFileExplorerHandler extends Handler {
    /**
     * These private codes are created only by the send methods below; handleMessage ignores any
     * other code.
     */
    private static final int MSG_DIALOG_SHOW = 1;
    private static final int MSG_DIALOG_CHANGE_INFO = 2;
    private static final int MSG_TRANSFER_FINISH = 3;
    private static final int MSG_NOMORE_MEMORY = 4;
    private static final int MSG_JUMP_ADD = 5;
    private static final int MSG_SOCKET_WAIT = 6;

    private final WifiDirectFileExplorerActivity activity;

    public WifiDirectFileExplorerHandler(WifiDirectFileExplorerActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread builds
        // this handler or sends to it.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    public void sendMsgFileTransferDialogShow(boolean isSender) {
        // The boolean is autoboxed into obj and cast back to Boolean in handleMessage.
        obtainMessage(MSG_DIALOG_SHOW, isSender).sendToTarget();
    }

    public void sendMsgFileTransferDialogChangeInfo(String fileName, int currentCount, int totalCount,
                                                    long currentSize, long totalSize) {
        // The two counts fit the int arg fields, but the name and the two long sizes do not, so
        // they travel boxed in an Object array that handleMessage reads back in the same order:
        // name, current size, total size.
        obtainMessage(MSG_DIALOG_CHANGE_INFO, currentCount, totalCount,
                new Object[]{fileName, currentSize, totalSize}).sendToTarget();
    }

    public void sendMsgFileTransferFinish(int currentCount, int totalCount) {
        obtainMessage(MSG_TRANSFER_FINISH, currentCount, totalCount).sendToTarget();
    }

    public void sendMsgNomoreMemoryDialog() {
        sendEmptyMessage(MSG_NOMORE_MEMORY);
    }

    public void sendJumpAdd(int jumpCount) {
        // The count goes in arg1 and reaches setJumpCount unchanged; arg2 is unused.
        obtainMessage(MSG_JUMP_ADD, jumpCount, 0).sendToTarget();
    }

    public void sendMsgSocketWaitDialog() {
        sendEmptyMessage(MSG_SOCKET_WAIT);
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case calls exactly one activity method; a code with no case falls through and does
        // nothing.
        switch (msg.what) {
            case MSG_DIALOG_SHOW:
                activity.showTransferDialog((Boolean) msg.obj);
                break;
            case MSG_DIALOG_CHANGE_INFO: {
                Object[] info = (Object[]) msg.obj;
                activity.changeTransferInfo((String) info[0], msg.arg1, msg.arg2, (Long) info[1], (Long) info[2]);
                break;
            }
            case MSG_TRANSFER_FINISH:
                activity.finishTransfer(msg.arg1, msg.arg2);
                break;
            case MSG_NOMORE_MEMORY:
                activity.showNoMoreMemory();
                break;
            case MSG_JUMP_ADD:
                activity.setJumpCount(msg.arg1);
                break;
            case MSG_SOCKET_WAIT:
                activity.showSocketWait();
                break;
        }
    }
}
