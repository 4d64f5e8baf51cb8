/*
 * Runs a receiver thread that reads a one-byte type code from the Wi-Fi Direct socket, reads that
 * type's fields, and acts on them until a stop condition. A transfer goes in order: a type 100
 * header creates the progress status, then for each file a type 150 path, a type 152 info block
 * that opens the output stream, any number of type 250 full chunks and one type 253 final chunk
 * that closes it. Per-file state (fileInfo, the output streams, the path) lives in run's locals
 * across iterations, while progress goes to a static handler shared by every instance. The static
 * flags isRunning, isReady, isReceiving and mStrCurrentFilePath are written here for other classes
 * to read. On most failures, on a peer error code and on an unknown code, a device that is not the
 * group owner closes the socket and starts the client service to reconnect.
 */
package zenrarex.com.flyingfile.wifidirect.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import zenrarex.com.flyingfile.custom.Crypt;
import zenrarex.com.flyingfile.fileid.http.TcpUtil;
import zenrarex.com.flyingfile.util.DocumentUtil;
import zenrarex.com.flyingfile.util.SDMemoryChecker;
import zenrarex.com.flyingfile.util.SharedPreferenceUtil;
import zenrarex.com.flyingfile.util.UnitTransfer;
import zenrarex.com.flyingfile.wifidirect.WifiDirectServiceManager;
import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivity;
import zenrarex.com.flyingfile.wifidirect.listener.WifiDirectFileExplorerHandler;
import zenrarex.com.flyingfile.wifidirect.listener.WifiDirectReceiveThreadCallback;
import zenrarex.com.flyingfile.wifidirect.model.DomainFileInfo;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirect;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirectFileTransferStatus;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirectSocket;
import zenrarex.com.tmfilemanager.MyApplication;

/**
 * Thread that owns the receiving side of one socket; run does all the work and the other members
 * support it.
 */
@SuppressLint("NewApi")
public class WifiDirectReceiveThread extends Thread{
    /**
     * Set true when run starts and cleared after the receive loop ends.
     */
    public static boolean isRunning = false;
    /**
     * True once both socket streams are open; finishService clears it.
     */
    public static boolean isReady = false;
    /**
     * True from a successful type-byte read until the next wait; the stop and reconnect paths also
     * clear it.
     */
    public static boolean isReceiving = false;

    /**
     * Message carried by IOExceptions thrown on failed reads, and passed directly by case 254;
     * errorFileReceive compares against it.
     */
    public static final String SOCKET_EXCEPTION_MSG = "-1";
    /**
     * Path of the file being written, set when case 152 opens it and cleared after case 253
     * finishes it; static so it can be read from outside the thread.
     */
    public static String mStrCurrentFilePath;
    private Context context;
    HashMap<String, String> folderRenameMap = null;
    public static final boolean USE_FOLDER_RENAME = false;

    /**
     * The context is used for storage lookup, preferences, the media broadcast and starting the
     * client service; the callback receives append, error and exit events. The socket is not taken
     * here.
     */
    public WifiDirectReceiveThread(Context context, WifiDirectReceiveThreadCallback callback){
        this.context = context;
        this.callback = callback;
    }
    /**
     * Last non-null p2pInfo seen at the start of run, copied back into the activity's static field
     * when that field is null before the group-owner check.
     */
    private static WifiP2pInfo beforeInfo;
    private Socket socket = null;
    /**
     * Shared by all instances; every progress and dialog message goes through it, so a null
     * handler silently drops UI updates.
     */
    private static WifiDirectFileExplorerHandler handler = null;
    /**
     * Created fresh by each type 100 header; the later cases add file counts and byte sizes to it.
     */
    private WifiDirectFileTransferStatus status = null;
    private WifiDirectReceiveThreadCallback callback = null;
    /**
     * Running count of bytes written in the current transfer, reset by each type 100 header.
     */
    private long logData = 0;
    public static WifiDirectFileExplorerHandler getHandler() {
        return handler;
    }

    /**
     * Static, so setting it affects any running receiver as well as future ones.
     */
    public static void setHandler(WifiDirectFileExplorerHandler handler) {
        WifiDirectReceiveThread.handler = handler;
    }
    public Socket getSocket() {
        return socket;
    }

    /**
     * run replaces this value with the socket held by WifiDirectSocket, so a socket set before
     * start is not the one used.
     */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }
    /**
     * Loops on one type byte per message and dispatches it; the loop ends when a case sets nLoop
     * to -1, and read failures return early.
     */
    @Override
    public void run() {
        isRunning = true;
        Log.d("MTOM", "receive handleintent");
        Log.d("MTOM2", "function onHandleIntent");
        Log.d("SocketReceiveService", "[onHandleIntent] function");

        // The connection comes from the WifiDirectSocket singleton, shared with the code that
        // opened it.
        setSocket(WifiDirectSocket.getInstance().getSocket());
        // Keeps the current group info so the reconnect paths still have it if the activity's
        // field is cleared later.
        if (WifiDirectFileExplorerActivity.p2pInfo != null)
            beforeInfo = WifiDirectFileExplorerActivity.p2pInfo;

        // Logging only; a null socket fails at getInputStream just below and ends the thread
        // through that catch.
        if (socket == null) {
            Log.d("SocketReceiveService", "[onHandleIntent] socket is null");
        } else {
            Log.d("SocketReceiveService", "[onHandleIntent] socket is not null");
        }

        BufferedInputStream inStream;
        BufferedOutputStream outStream;
        try {
            // Both streams buffer 8192 bytes, the same size as a full data chunk.
            inStream = new BufferedInputStream(
                    socket.getInputStream(), 8192);
            outStream = new BufferedOutputStream(
                    socket.getOutputStream(), 8192);
            Log.d("MTOM2", "init input output...");
        } catch (Exception e) {
            // Without streams nothing can be read, so the thread stops before isReady is set.
            finishService();
            Log.d("MTOM2", "init input output error");
            return;
        }

        // Loop state: stays positive while receiving, set to -1 to stop
        int nLoop = 1;
        // No header has been seen yet; case 100 creates the status object.
        status = null;

        // Signals that streams are open and the thread is waiting for data.
        isReady = true;
        // These locals carry one file's state from case 150 through 152 and 250 to 253, so they
        // are declared outside the loop.
        DomainFileInfo fileInfo = null;
        FileOutputStream fos = null;
        OutputStream outS = null;

        int nFileIndx = 0;
        String strFilePath = null;

        while (nLoop > 0)
        {
            // Every message starts with a single type byte.
            byte[] byteType = new byte[1];

            try {
                // Cleared while blocked waiting, so readers see false between messages.
                isReceiving = false;
                Log.d("MTOM2", "wait...");
                Log.d("MTOM", "receive wait");
                // 버퍼가 제대로 수신되었는지 확인한다.
                // 널값이거나 길이가 0이하인경우...
                if (!new TcpUtil().recv(byteType.length, inStream,
                        byteType)) {
                    throw new Exception("nRcvLen is zero(0) or under");
                }
                Log.d("MTOM", "receive success");
                isReceiving = true;
            } catch (Exception e) {
                finishService();
                Log.d("SocketReceiveService", "[onHandleIntent] socket error!!");
                Log.d("MTOM", "receive exception");
                return;
            } // end catch

            // Java bytes are signed, so codes above 127 arrive negative; adding 256 maps them to
            // 0..255, for example -1 becomes 255 and matches case 255.
            int nType = byteType[0];
            if (nType < 0) {  // 소켓으로 부터 수신하는 데이터는 음수인경우 +256 해줌
                nType += 256;
            }

            Log.d("MTOM2", "readSuccess : " + nType);
            Log.d("SocketReceiveService", "[onHandleIntent] receive Type : "
                    + nType);
            switch (nType) {
                // After the type byte the header holds a 4-byte file count, a 4-byte file index
                // and an 8-byte total size, 16 bytes in all.
                case 100: { // transfer header: file count, file index, total size
                    status = new WifiDirectFileTransferStatus();
                    /* 송신할 파일의 총 갯수 */
                    byte[] byteFileCount = new byte[4];
                    try {
                        if (!new TcpUtil().recv(
                                byteFileCount.length, inStream,
                                byteFileCount)) {
                            throw new Exception("nRcvLen is zero(0) or under");
                        }
                    } catch (Exception e) {
                        finishService();
                        return;
                    }
                    // The int fields are decoded big-endian.
                    int nTotalFileCount = UnitTransfer.getInstance()
                            .byteArrayToInt(byteFileCount, ByteOrder.BIG_ENDIAN);

                    /* 송신할 파일의 인덱스 */
                    byte[] byteIndex = new byte[4];
                    try {
                        if (!new TcpUtil().recv(
                                byteIndex.length, inStream, byteIndex)) {
                            throw new Exception("nRcvLen is zero(0) or under");
                        }
                    } catch (Exception e) {
                        finishService();
                        return;
                    }
                    // Kept in run's local so later cases can pass it to errorFileReceive.
                    nFileIndx = UnitTransfer.getInstance().byteArrayToInt(
                            byteIndex, ByteOrder.BIG_ENDIAN);

                    /* 송신할 파일의 크기 */
                    byte[] byteTotalSize = new byte[8];
                    try {
                        if (!new TcpUtil().recv(
                                byteTotalSize.length, inStream,
                                byteTotalSize)) {
                            throw new Exception("nRcvLen is zero(0) or under");
                        }
                    } catch (Exception e) {
                        finishService();
                        return;
                    }
                    // Decoded by UnitTransfer's long helper, which takes no byte-order argument.
                    long nTotalSize = UnitTransfer.getInstance()
                            .byteArraytoLong(byteTotalSize);

                    // Free space is measured on the volume that holds the received-files folder,
                    // external or internal.
                    String strRootPath = MyApplication.getInstance()
                            .getReceivedStorage(context);

                    boolean bType = SDMemoryChecker.getInstance().isExternalStorage(context, strRootPath);
                    long lSize = 0;
                    if (bType) {
                        lSize = SDMemoryChecker.getInstance().getExternalFreeMemory(context);
                    } else {
                        lSize = SDMemoryChecker.getInstance().getInternalFreeMemory(context);
                    }

                    // When the total size exceeds free space only the dialog is posted; no reply
                    // goes to the sender and the loop keeps reading.
                    if (nTotalSize > lSize) {

                        if (handler != null) {
                            handler.sendMsgNomoreMemoryDialog();
                        }
                    } else {
                        if (handler != null) {
                            // The counts are stored on status only when a handler is present, and
                            // the dialog shows them right away.
                            handler.sendMsgFileTransferDialogShow(false);

                            status.setnTotalSendCount(nTotalFileCount);
                            status.setnTotalSendSize(nTotalSize);
                            handler.sendMsgFileTransferDialogChangeInfo(
                                    status.getStrFileName(),
                                    status.getnCurrentSendCount(),
                                    status.getnTotalSendCount(),
                                    status.getnCurrentSendSize(),
                                    status.getnTotalSendSize());

                            logData = 0;
                        }
                    }
                    break;
                }
                // Reads a 4-byte big-endian length and then that many bytes of a path relative to
                // the received-files folder, then replies with a request byte, this device's
                // current length for that file and the duplication preference.
                case 150: { // file path and name
                    byte[] b = new byte[4];
                    try {
                        if (!new TcpUtil().recv(b.length,
                                inStream, b)) {
                            throw new IOException(SOCKET_EXCEPTION_MSG);
                        }
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }

                    int fileNameLength = UnitTransfer.getInstance().byteArrayToInt(b, ByteOrder.BIG_ENDIAN);
                    byte[] b1 = new byte[fileNameLength];

                    try {
                        if (!new TcpUtil().recv(b1.length,
                                inStream, b1)) {
                            throw new IOException(SOCKET_EXCEPTION_MSG);
                        }
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }

                    // Decoded with the platform default charset.
                    strFilePath = new String(b1);

                    fileInfo = new DomainFileInfo();
                    String storage = MyApplication.getInstance().getReceivedStorage(context);
                    fileInfo.setStrFileSavePath(storage + "/"
                            + strFilePath);

                    // Rejects a path that resolves outside the storage folder, for example a name
                    // of ../a.txt, and stops the loop.
                    if (!isWithinFolder(storage, fileInfo.getStrFileSavePath())) {
                        fileInfo = null;
                        errorFileReceive(null, nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                        break;
                    }

                    // A trailing separator marks a folder entry: it is created, fileInfo is
                    // cleared and no reply is sent.
                    if (strFilePath.endsWith(File.separator)) {
                        File root = new File(fileInfo.getStrFileSavePath());
                        DocumentUtil.mkdirs(context, root);
                        fileInfo = null;

                        break;
                    }

                    // File.length returns 0 when the file does not exist, so a new file is
                    // reported to the sender as length 0.
                    File f = new File(fileInfo.getStrFileSavePath());
                    /* UI 프로그래스바 */
                    if (handler != null) {

                        status.setStrFileName(f.getName());

                        handler.sendMsgFileTransferDialogChangeInfo(
                                status.getStrFileName(),
                                status.getnCurrentSendCount(),
                                status.getnTotalSendCount(),
                                status.getnCurrentSendSize(),
                                status.getnTotalSendSize());
                    }
                    /* sdcard 파일 여부 확인 요청 */
                    byte reqType = -105;
                    // One-byte request code that leads the reply to the sender.
                    byte[] byteReqType = new byte[1];
                    byteReqType[0] = reqType;

                    /* 파일의 크기 */
                    byte[] bytefileSize = UnitTransfer.getInstance()
                            .longtoByteArray(f.length());

                    byte[] byteDuplication = new byte[1];

                    // The stored duplication setting is cast to a single byte for the reply.
                    byteDuplication[0] = (byte) SharedPreferenceUtil
                            .getInstance().getDuplication(context);

                    try {
                        // The buffer is sized from the three parts, so it follows whatever length
                        // the long conversion returns.
                        ByteBuffer bb = ByteBuffer.allocate(byteReqType.length
                                + bytefileSize.length + byteDuplication.length);
                        bb.put(byteReqType);
                        bb.put(bytefileSize);
                        bb.put(byteDuplication);

                        // Flushed at once because the sender waits for this reply before going on.
                        outStream.write(bb.array(), 0, bb.array().length);
                        outStream.flush();
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }
                    break;
                }
                // Nine bytes follow: an 8-byte offset and a 1-byte flag, both handed to the
                // callback.
                case 151: { // append offset and flag for the current file
                    byte[] byteAppendInfo = new byte[9];
                    byte[] byteOffset = new byte[8];
                    try {
                        if (!new TcpUtil().recv(byteAppendInfo.length,
                                inStream, byteAppendInfo)) {
                            throw new Exception();
                        }
                        // The first 8 bytes are the offset and the ninth is the flag.
                        System.arraycopy(byteAppendInfo, 0, byteOffset, 0, 8);
                        long offset = UnitTransfer.getInstance().byteArraytoLong(byteOffset);
                        if (callback != null) {
                            callback.onNeedFileAppend(offset, byteAppendInfo[8]);
                        }
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }
                    break;
                }
                // Reads an 8-byte length; a nonzero value means the sender resumes this file, so
                // those bytes count as already sent, and when it equals the local file's length
                // the file also counts as skipped.
                case 152: { // file detail info
                    // Uses the fileInfo built by the preceding case 150.
                    File f = new File(fileInfo.getStrFileSavePath());
                    long lengthFile = 0;
                    boolean isResume = false;

                    byte[] lengLong = new byte[8];
                    try {
                        if (!new TcpUtil().recv(lengLong.length,
                                inStream, lengLong)) {
                            throw new Exception();
                        }
                        lengthFile = UnitTransfer.getInstance().byteArraytoLong(
                                lengLong);

                        if (lengthFile != 0) {
                            isResume = true;
                            // 송신된 파일 크기, 완료처리 해야함.
                            status.setnCurrentSendSize(status.getnCurrentSendSize()
                                    + lengthFile);

                            if (f.length() == lengthFile) {
                                status.setnJumpSendCount(status.getnJumpSendCount() + 1);
                                handler.sendJumpAdd(status.getnJumpSendCount());
                            }
                        }
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }

                    // 송신된 파일 index 증가
                    if (handler != null) {
                        status.setStrFileName(f.getName());

                        status.setnCurrentSendCount(status
                                .getnCurrentSendCount() + 1);

                        handler.sendMsgFileTransferDialogChangeInfo(
                                status.getStrFileName(),
                                status.getnCurrentSendCount(),
                                status.getnTotalSendCount(),
                                status.getnCurrentSendSize(),
                                status.getnTotalSendSize());
                    }

                    // A resumed file is written at its original save path; a new file uses the
                    // path DomainFileInfo returns from getRenameFileSavePath.
                    if (isResume) {
                        strFilePath = fileInfo.getStrFileSavePath();
                    } else {
                        strFilePath = fileInfo.getRenameFileSavePath();
                    }

                    File file = new File(strFilePath);

                    // The parent folder is created before the stream opens.
                    DocumentUtil.mkdirs(context, file.getParentFile());

                    mStrCurrentFilePath = strFilePath;

                    /* 송신할 파일 정보 */
                    fileInfo.setFile(file);

                    // Closes a stream still open from a previous file before opening the next.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // With no stored default URI a plain file stream goes into fos; otherwise
                    // DocumentUtil opens one through the context into outS.
                    try {
                        String market = SharedPreferenceUtil.getInstance().getMobileDefaultUri(context);
                        if (market == null) {
                            fos = DocumentUtil.getOutputStream(file, false);
                        } else {
                            outS = DocumentUtil.getOutputStream(context, file, false);
                        }
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }
                    break;
                }
                // A full chunk is always exactly 8192 bytes; shorter data arrives through case
                // 253.
                case 250: {  // 페이로드
                    byte[] byteFileData = new byte[8192];
                    try {
                        if (!new TcpUtil().recv(
                                byteFileData.length, inStream, byteFileData)) {
                            throw new IOException(SOCKET_EXCEPTION_MSG);
                        }
                    } catch (IOException e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                        break;
                    }
                    byte[] encFileData = null;
                    try {

                        Log.i("Receiver isCrypt ", "" + WifiDirect.isOtherCrypt());

                        // When WifiDirect.isOtherCrypt is true the chunk is passed through
                        // Crypt.encrypt before writing; otherwise the received bytes are written
                        // as they are.
                        if (WifiDirect.isOtherCrypt())
                            encFileData = new Crypt().encrypt(byteFileData);
                        else
                            encFileData = byteFileData;

                        // Writes to whichever stream case 152 opened.
                        if (fos != null) {
                            fos.write(encFileData, 0, encFileData.length);
                            fos.flush();
                        }
                        if (outS != null) {
                            outS.write(encFileData, 0, encFileData.length);
                            outS.flush();
                        }
                        logData = logData + encFileData.length;

                        if (handler != null) {

                            // Progress grows by the full chunk size for each chunk.
                            status.setnCurrentSendSize(status
                                    .getnCurrentSendSize() + 8192);
                            handler.sendMsgFileTransferDialogChangeInfo(
                                    status.getStrFileName(),
                                    status.getnCurrentSendCount(),
                                    status.getnTotalSendCount(),
                                    status.getnCurrentSendSize(),
                                    status.getnTotalSendSize());

                        }

                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }
                    break;
                }
                // Reads a 4-byte length and that many bytes, writes them and closes the file; for
                // example a 20000-byte file arrives as two 8192-byte chunks (16384) and a final
                // 3616 bytes.
                case 253: { // last file data, then the file is complete
                    byte[] byteFileSize = new byte[4];
                    try {
                        if (!new TcpUtil().recv(byteFileSize.length, inStream, byteFileSize)) {
                            throw new IOException(SOCKET_EXCEPTION_MSG);
                        }
                    } catch (IOException e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                        break;
                    }
                    int nFileSize = UnitTransfer.getInstance()
                            .byteArrayToInt(byteFileSize, ByteOrder.BIG_ENDIAN);
                    // A value outside 0..8192 is not a valid final chunk and stops the loop before
                    // an array is allocated from it.
                    if (nFileSize < 0 || nFileSize > 8192) { // the last chunk is shorter than a full one
                        errorFileReceive(null, nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                        break;
                    }
                    // A zero-length final chunk gives an empty array, and the file is still
                    // closed.
                    byte[] rcvByteFileData = new byte[nFileSize];
                    try {
                        if (!new TcpUtil().recv(rcvByteFileData.length, inStream, rcvByteFileData)) {
                            throw new IOException(SOCKET_EXCEPTION_MSG);
                        }
                    } catch (IOException e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                        break;
                    }
                    byte[] completeFile = null;
                    try {
                        if(WifiDirect.isOtherCrypt()){
                            completeFile = new Crypt().encrypt(rcvByteFileData);
                        }else{
                            completeFile = rcvByteFileData;
                        }

                        if (fos != null) {
                            fos.write(completeFile, 0, completeFile.length);
                            fos.flush();
                            fos.close();
                        }
                        if (outS != null) {
                            outS.write(completeFile, 0, completeFile.length);
                            outS.flush();
                            outS.close();
                        }
                        // 송신된 파일의 총 크기, 완료처리
                        if (handler != null) {
                            status.setnCurrentSendSize(status.getnCurrentSendSize() + nFileSize);

                            handler.sendMsgFileTransferDialogChangeInfo(
                                    status.getStrFileName(),
                                    status.getnCurrentSendCount(),
                                    status.getnTotalSendCount(),
                                    status.getnCurrentSendSize(),
                                    status.getnTotalSendSize());
                        }
                        // 미디어스캐너
                        context.sendBroadcast(
                                        new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.parse("file://"
                                                        + strFilePath)));
                        // No file is open any more.
                        mStrCurrentFilePath = null;
                    } catch (Exception e) {
                        errorFileReceive(e.getMessage(), nFileIndx);
                        exceptionFileTransfer();
                        nLoop = -1;
                    }
                    if (handler != null) {

                        // The finish message goes out when the counter reaches the header's total,
                        // for example 3 of 3.
                        if (status.getnCurrentSendCount() == status
                                .getnTotalSendCount()) {
                            handler.sendMsgFileTransferFinish(
                                    status.getnCurrentSendCount(),
                                    status.getnTotalSendCount());
                        }
                    }
                    break;
                }
                // Error reported by the peer; it takes the same stop path as a local failure.
                case 255: // transfer error
                    errorFileReceive(null, nFileIndx);
                    exceptionFileTransfer();
                    nLoop = -1;
                    break;
                // The socket-wait dialog is shown and the callback is told, but the loop keeps
                // reading.
                case 254: // socket exception
                    errorFileReceive(SOCKET_EXCEPTION_MSG, nFileIndx);
                    callback.onError(nType, true);
                    break;
                // Replies with one byte so the peer sees the link alive; a failed write is
                // ignored.
                case 130: { // heartbeat request
                    byte heartBeat = -125;
                    byte[] byteHeartBeat = new byte[1];
                    byteHeartBeat[0] = heartBeat;

                    try {
                        outStream.write(byteHeartBeat, 0,
                                byteHeartBeat.length);
                        outStream.flush();
                    } catch (IOException e) {
                    }
                    break;
                }
                // The callback handles the exit and the loop continues.
                case 160:
                    callback.onExit();
                    break;
                // Any other code ends the receiver; a device that is not the group owner first
                // starts the client service toward the owner's address.
                default:
                    // Falls back to the info saved at the start of run.
                    if (WifiDirectFileExplorerActivity.p2pInfo == null) {
                        WifiDirectFileExplorerActivity.p2pInfo = beforeInfo;
                    }
                    if (!WifiDirectFileExplorerActivity.p2pInfo.isGroupOwner) { // 그룹 Owner가 아니면 연결해라.
                        Intent serviceIntent = new Intent(context, SocketClientService.class);
                        serviceIntent.setAction("zenrarex.com.flyingfile.wifi_direct.FILE_CLIENT");
                        serviceIntent.putExtra("file_path", "");
                        serviceIntent.putExtra("go_host", WifiDirectFileExplorerActivity.p2pInfo.groupOwnerAddress.getHostAddress());

                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                        // Clears the shared socket so nothing else reuses the one just closed.
                        WifiDirectSocket.getInstance().setSocket(null);
                        isReceiving = false;

                        // Records the component returned by startService.
                        WifiDirectServiceManager.setServiceClient(context.startService(serviceIntent));
                    }
                    finishService();
                    nLoop = -1;
                    break;
            }

        } // end while()

        // Sends the final progress message and clears the flags once the loop has ended.
        finishService();
        isReceiving = false;
        isRunning = false;
        // This thread was built without a Runnable, so Thread.run does nothing here.
        super.run();
    }

    /**
     * Posts a finish message with the current counts; a null status throws inside the try and is
     * ignored. isReady is cleared whether or not a handler is set.
     */
    public void finishService() {
        if (handler != null) {
            try {
                handler.sendMsgFileTransferFinish(
                        status.getnCurrentSendCount(),
                        status.getnTotalSendCount());
            } catch (Exception e) {
            }
            isReceiving = false;

            Log.d("MTOM", "finishService");
        }

        isReady = false;
    }

    /**
     * Called after errorFileReceive on each failure that stops the loop: a device that is not the
     * group owner drops the socket and starts the client service to reconnect, then the handler
     * gets the finish message.
     */
    private void exceptionFileTransfer() {
        if (WifiDirectFileExplorerActivity.p2pInfo == null) {
            WifiDirectFileExplorerActivity.p2pInfo = beforeInfo;
        }
        if (!WifiDirectFileExplorerActivity.p2pInfo.isGroupOwner) { // 그룹 Owner가 아니면 연결해라.
            Intent serviceIntent = new Intent(context, SocketClientService.class);
            serviceIntent.setAction("zenrarex.com.flyingfile.wifi_direct.FILE_CLIENT");
            serviceIntent.putExtra("file_path", "");
            serviceIntent.putExtra("go_host", WifiDirectFileExplorerActivity.p2pInfo.groupOwnerAddress.getHostAddress());

            try {
                socket.close();
            } catch (Exception e) {
            }
            WifiDirectSocket.getInstance().setSocket(null);

            WifiDirectServiceManager.setServiceClient(context.startService(serviceIntent));
            isReceiving = false;
        }

        if (handler != null) {
            handler.sendMsgFileTransferFinish(status.getnCurrentSendCount(), status.getnTotalSendCount());
        }
    }

    /**
     * Compares canonical paths so that .. segments and links are resolved first; adding a
     * separator to the prefix keeps a sibling such as /data/recv2 from matching /data/recv. An
     * IOException counts as outside.
     */
    private static boolean isWithinFolder(String folder, String path) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs the message and shows the socket-wait dialog; the file index is only passed in.
     */
    private void errorFileReceive(String msg, final int fixFileIndx) {
        Log.d("SocketReceiveService", "[errorFileReceive]+" + msg);
        if (msg != null && msg.equals(SOCKET_EXCEPTION_MSG)) {
            String strCurrentFilePath = mStrCurrentFilePath;
        }
        if (handler != null) {
            handler.sendMsgSocketWaitDialog();
        }
    }

}
