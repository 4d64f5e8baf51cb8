/*
 * Writes the sender side of a byte-framed protocol onto socket streams: each message starts with a
 * one-byte marker, followed by count or length fields from UnitTransfer and raw payload bytes.
 * Handshake methods announce role, name, IP, group-owner flag and intent; the host variant also
 * swaps crypt flags with the peer and records the peer's flag in WifiDirect. Transfer methods send
 * totals, a file name and an append size, and then sendFile streams the file body in 8192-byte
 * frames, updating the shared WifiDirectFileTransferStatus and handler after each write. Exit and
 * cancel are single marker bytes. Each message is flushed as soon as it is written.
 */
package zenrarex.com.flyingfile.wifidirect.task;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import zenrarex.com.flyingfile.custom.Crypt;
import zenrarex.com.flyingfile.fileid.http.TcpUtil;
import zenrarex.com.flyingfile.util.UnitTransfer;
import zenrarex.com.flyingfile.wifidirect.listener.WifiDirectFileExplorerHandler;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirect;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirectFileSendDomain;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirectFileTransferStatus;

public class WifiDirectFileSender {
    /**
     * Created lazily by getInstance; the class has no other fields, so the one instance only gives
     * callers a shared entry point.
     */
    private static WifiDirectFileSender mWifiDirectFileSender = null;

    public static WifiDirectFileSender getInstance() {
        if (mWifiDirectFileSender == null) {
            mWifiDirectFileSender = new WifiDirectFileSender();
        }
        return mWifiDirectFileSender;
    }

    /**
     * Sends the lone 0xA0 marker; returns true only if both the write and the flush succeed, and
     * false after printing any exception.
     */
    public boolean sendExit(BufferedOutputStream buffBos) {

        byte[] arrayExit = new byte[1];
        arrayExit[0] = (byte) 0xA0;

        boolean result = false;

        try {
            buffBos.write(arrayExit, 0, arrayExit.length);
            buffBos.flush();
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Frame is 0x64, then totalFileCount and item as big-endian ints, then totalFileSize as a
     * long, flushed together; returns 1 on success and -1 on any write failure.
     */
    public int sendFileTotal(BufferedOutputStream buffBos, int totalFileCount,
                             int item, long totalFileSize) {

        byte[] arrayFileTotalState = new byte[1];
        arrayFileTotalState[0] = (byte) 0x64;

        // The byte arrays are built before the try, so a failure inside UnitTransfer propagates to
        // the caller instead of turning into -1.
        byte[] arrayTotalFileCount = UnitTransfer.getInstance().intToByteArray(
                totalFileCount, ByteOrder.BIG_ENDIAN);

        byte[] arrayItem = UnitTransfer.getInstance().intToByteArray(item,
                ByteOrder.BIG_ENDIAN);

        byte[] arrayTotalFileSize = UnitTransfer.getInstance().longtoByteArray(
                totalFileSize);

        try {

            buffBos.write(arrayFileTotalState, 0, arrayFileTotalState.length);

            buffBos.write(arrayTotalFileCount, 0, arrayTotalFileCount.length);

            buffBos.write(arrayItem, 0, arrayItem.length);

            buffBos.write(arrayTotalFileSize, 0, arrayTotalFileSize.length);

            buffBos.flush();

            return 1;
        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Frame is the 0x98 marker followed by fileAppendSize as a long; returns 1 or -1 like
     * sendFileTotal.
     */
    public int sendFileAppend(BufferedOutputStream buffBos, long fileAppendSize) {

        byte[] arrayFileAppend = new byte[1];
        arrayFileAppend[0] = (byte) 0x98;
        byte[] arrayFileAppendSize = UnitTransfer.getInstance().longtoByteArray(fileAppendSize);

        try {

            buffBos.write(arrayFileAppend, 0, arrayFileAppend.length);
            buffBos.write(arrayFileAppendSize, 0, arrayFileAppendSize.length);

            buffBos.flush();
            return 1;
        } catch (Exception e) {

            return -1;
        }
    }

    /**
     * Frame is 0x96, a big-endian int byte count, then the name bytes; the receiver needs the
     * count to know where the name ends.
     */
    public int sendFileInfo(BufferedOutputStream buffBos, String fileName) {

        byte[] arrayFileinfo = new byte[1];
        arrayFileinfo[0] = (byte) 0x96;

        // Runs outside the try, so a null fileName throws rather than returning -1. The count is
        // of encoded bytes, not characters, so a name whose characters encode to multiple bytes
        // yields a larger count than its length.
        byte[] arrayFileName = fileName.getBytes();
        byte[] arrayFileNameLength = UnitTransfer.getInstance().intToByteArray(
                arrayFileName.length, ByteOrder.BIG_ENDIAN);

        try {

            buffBos.write(arrayFileinfo, 0, arrayFileinfo.length);

            buffBos.write(arrayFileNameLength, 0, arrayFileNameLength.length);

            buffBos.write(arrayFileName, 0, arrayFileName.length);

            buffBos.flush();
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Every send error in this class is reported only through this log call; nothing is rethrown.
     */
    public void errorSendFile(String remark) {
        Log.e("flyingfile", remark);
    }

    /**
     * Sends the single 0x65 marker on a stream wrapped fresh around the socket; the flush matters
     * because the wrapper is discarded when the method returns.
     */
    public void sendAlreadyFileTransfer(Socket socket) {

        try {
            BufferedOutputStream buffBos = new BufferedOutputStream(
                    socket.getOutputStream());

            byte[] arrayTransferState = new byte[1];
            arrayTransferState[0] = (byte) 0x65;

            buffBos.write(arrayTransferState, 0, arrayTransferState.length);
            buffBos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame is the 0x67 marker followed by the int 104 from the one-argument intToByteArray,
     * assembled in one ByteBuffer so both parts go out in a single write.
     */
    public void sendConnectRequest(BufferedOutputStream buffBos) {

        try {

            byte[] arrayConnectState = new byte[1];
            arrayConnectState[0] = (byte) 0x67;

            byte[] array = UnitTransfer.getInstance().intToByteArray(104);

            ByteBuffer buffer = ByteBuffer.allocate(array.length
                    + arrayConnectState.length);

            buffer.put(arrayConnectState);
            buffer.put(array);

            buffBos.write(buffer.array(), 0, buffer.array().length);

            buffBos.flush();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Same layout as sendConnectRequest but with marker 0x68, so the peer can tell request from
     * response by the first byte alone.
     */
    public void sendConnectResponse(BufferedOutputStream buffBos) {

        try {

            byte[] arrayConnectState = new byte[1];
            arrayConnectState[0] = (byte) 0x68;

            byte[] array = UnitTransfer.getInstance().intToByteArray(104);

            ByteBuffer buffer = ByteBuffer.allocate(array.length
                    + arrayConnectState.length);

            buffer.put(arrayConnectState);
            buffer.put(array);

            buffBos.write(buffer.array(), 0, buffer.array().length);

            buffBos.flush();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Frame: 0x6E, name length, name bytes, IP length, IP bytes, 'T' or 'F' for isGo, then
     * goIntent as one byte. No reply is read, and exceptions, including a null name or IP, are
     * only printed.
     */
    public void sendTypeIsClient(Socket socket, String serverName,
                                 String hostIP, boolean isGo, int goIntent) {

        try {

            BufferedOutputStream buffBos = new BufferedOutputStream(
                    socket.getOutputStream());

            byte[] arrayISClient = new byte[1];
            arrayISClient[0] = (byte) 0x6E;

            byte[] arrayServerName = serverName.getBytes();
            byte[] arrayServerNameLength = UnitTransfer.getInstance()
                    .intToByteArray(arrayServerName.length,
                            ByteOrder.BIG_ENDIAN);

            byte[] arrayHostIP = hostIP.getBytes();
            byte[] arrayHostIPLength = UnitTransfer.getInstance()
                    .intToByteArray(arrayHostIP.length, ByteOrder.BIG_ENDIAN);

            byte[] arrayIsGo = new byte[1];
            if (isGo) {
                arrayIsGo[0] = 'T';
            } else {
                arrayIsGo[0] = 'F';
            }

            byte[] arrayGoIntent = new byte[1];
            // The cast keeps only the low 8 bits, so values outside -128..127 wrap; for example
            // 300 is sent as 44.
            arrayGoIntent[0] = (byte) goIntent;

            // The capacity is the exact sum of the parts, so the ByteBuffer is full after the puts
            // and buffer.array() holds just this frame.
            ByteBuffer buffer = ByteBuffer.allocate(arrayISClient.length

                    + arrayServerNameLength.length
                    + arrayServerName.length

                    + arrayHostIPLength.length + arrayHostIP.length

                    + arrayIsGo.length + arrayGoIntent.length);

            buffer.put(arrayISClient);

            buffer.put(arrayServerNameLength);
            buffer.put(arrayServerName);

            buffer.put(arrayHostIPLength);
            buffer.put(arrayHostIP);

            buffer.put(arrayIsGo);
            buffer.put(arrayGoIntent);

            buffBos.write(buffer.array(), 0, buffer.array().length);

            buffBos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as sendTypeIsClient but with marker 0x78 and a trailing crypt byte (0x01 or
     * 0x00). It then blocks until the peer sends back one byte, which becomes WifiDirect's
     * other-crypt flag.
     */
    public void sendTypeIsHost(Socket socket, String serverName,
                               String hostIP, boolean isGo, int goIntent, boolean isCrypt, SocketServerService sender) {

        try {

            BufferedOutputStream buffBos = new BufferedOutputStream(
                    socket.getOutputStream());
            // The input stream is opened before writing so the one-byte reply can be read on the
            // same socket right after the flush.
            BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());

            byte[] arrayISClient = new byte[1];
            arrayISClient[0] = (byte) 0x78;

            byte[] arrayServerName = serverName.getBytes();
            byte[] arrayServerNameLength = UnitTransfer.getInstance()
                    .intToByteArray(arrayServerName.length,
                            ByteOrder.BIG_ENDIAN);

            byte[] arrayHostIP = hostIP.getBytes();
            byte[] arrayHostIPLength = UnitTransfer.getInstance()
                    .intToByteArray(arrayHostIP.length, ByteOrder.BIG_ENDIAN);

            byte[] arrayIsGo = new byte[1];
            if (isGo) {
                arrayIsGo[0] = 'T';
            } else {
                arrayIsGo[0] = 'F';
            }

            byte[] arrayGoIntent = new byte[1];
            arrayGoIntent[0] = (byte) goIntent;

            byte[] arrayIsCrypt = new byte[1];
            arrayIsCrypt[0] = (byte) (isCrypt ? 0x01 : 0x00 );

            ByteBuffer buffer = ByteBuffer.allocate(arrayISClient.length

                    + arrayServerNameLength.length
                    + arrayServerName.length

                    + arrayHostIPLength.length + arrayHostIP.length

                    + arrayIsGo.length + arrayGoIntent.length

                    + arrayIsCrypt.length);

            buffer.put(arrayISClient);

            buffer.put(arrayServerNameLength);
            buffer.put(arrayServerName);

            buffer.put(arrayHostIPLength);
            buffer.put(arrayHostIP);

            buffer.put(arrayIsGo);
            buffer.put(arrayGoIntent);

            buffer.put(arrayIsCrypt);


            buffBos.write(buffer.array(), 0, buffer.array().length);
            buffBos.flush();
            // The peer answers with its own crypt flag
            TcpUtil tcp = new TcpUtil();
            // Reuses the one-byte arrayIsCrypt as the receive buffer; if recv fails, the thrown
            // IOException skips setOtherCrypt, leaving that flag as it was.
            if (!tcp.recv(arrayIsCrypt.length, bis, arrayIsCrypt)) {
                throw new IOException();
            }
            // Only the exact byte 0x01 counts as true; any other reply value is stored as false.
            WifiDirect.setOtherCrypt(arrayIsCrypt[0] == 0x01);
            Log.i("WIFI-Direct send", "WiFiDirect Sender isCrypt : " + isCrypt +"and  " + arrayIsCrypt[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the 0xFE marker; sendFile also calls this when the transfer is cancelled mid-stream.
     * Returns false if the write fails.
     */
    public boolean sendCancel(BufferedOutputStream buffBos) {
        boolean result = false;

        byte[] arrayCancel = new byte[1];
        arrayCancel[0] = (byte) 0xFE;

        try {
            buffBos.write(arrayCancel, 0, arrayCancel.length);
            buffBos.flush();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Streams fis in 8192-byte reads. A full read goes out as 0xFA plus 8192 bytes, and the loop
     * continues. A shorter read goes out as 0xFD, a length, and that many bytes, and ends with 1.
     * Example: a 20000-byte file gives 0xFA, 0xFA, then 0xFD with 3616. Returns -1 on null
     * arguments or I/O failure and -2 after cancellation.
     */
    public int sendFile(WifiDirectFileSendDomain sendDomain,
                        WifiDirectFileExplorerHandler sendHandler,
                        WifiDirectFileTransferStatus sendStatus, int fileCntCount,
                        FileInputStream fis, BufferedOutputStream buffBos, boolean isCrypt) {

        int nResult = 1;

        // Rejects missing streams before any byte is written, so the peer sees no partial frame.
        if (fis == null || buffBos == null) {
            nResult = -1;
            errorSendFile("");
            return nResult;
        }
        Log.i("SocketClientSErvice", " isCrypt : " + String.valueOf(isCrypt));
        int nFileReadSize = -2;
        // Reused for every read; the size of 8192 must match the receiver's full-frame size, since
        // 0xFA frames carry no length field.
        byte[] arrayFileReadSize = new byte[8192];
        byte[] arrayNFileReadSize = null;
        // Cancellation is checked only between chunks, so a frame already being written always
        // completes first.
        while (!sendDomain.isCancel()) {

            try {

                long ta = System.currentTimeMillis();
                nFileReadSize = fis.read(arrayFileReadSize, 0,
                        8192);
                Log.d("FileTransfer",
                        "[sendFile] nFileReadSize : "
                                + nFileReadSize
                                + "("
                                + (System.currentTimeMillis() - ta)
                                + ")ms");

            } catch (IOException e) {

                nResult = -1;
                return nResult;
            }

            // read returns -1 at end of file; clamping it to 0 makes a file whose size is an exact
            // multiple of 8192 end with a 0xFD frame of length 0 (16384 bytes: two 0xFA frames,
            // then 0xFD with 0).
            if (nFileReadSize < 0) {
                nFileReadSize = 0;
            }
            if (nFileReadSize < 8192) {
                // Last chunk: marker, length, then the data
                byte[] arrayFileNREAD = new byte[1];
                arrayFileNREAD[0] = (byte) 0xFD;

                // Size
                arrayNFileReadSize = UnitTransfer.getInstance()
                        .intToByteArray(nFileReadSize);

                int nSend = 0;
                nSend += arrayFileNREAD.length;
                nSend += arrayNFileReadSize.length;
                // nSend is marker plus length field plus the data bytes, so the buffer has no
                // slack and buffer.array() is exactly the frame.
                nSend += nFileReadSize;

                ByteBuffer buffer = ByteBuffer.allocate(nSend);

                buffer.put(arrayFileNREAD);
                buffer.put(arrayNFileReadSize);
                // The whole 8192-byte array is encrypted, but only the first nFileReadSize bytes
                // of the result are copied into the frame.
                if(isCrypt)
                    buffer.put(new Crypt().encrypt(arrayFileReadSize), 0, nFileReadSize);
                else
                    buffer.put(arrayFileReadSize, 0, nFileReadSize);

                long ta = System.currentTimeMillis();
                try {
                    buffBos.write(buffer.array(), 0, buffer.array().length);

                    buffBos.flush();

                } catch (Exception e) {

                    String strErrorMessage = e.getMessage();
                    errorSendFile(strErrorMessage);
                    nResult = -1;
                    return nResult;
                }

                Log.d("aa", "" + arrayFileNREAD.length);

                // Progress counts plain file bytes read, not frame bytes, so it can be compared
                // with getnTotalSendSize.
                sendStatus
                        .setnCurrentSendSize(sendStatus.getnCurrentSendSize()
                                + nFileReadSize);

                sendHandler.sendMsgFileTransferDialogChangeInfo(
                        sendStatus.getStrFileName(),
                        sendStatus.getnCurrentSendCount(),
                        sendStatus.getnTotalSendCount(),
                        sendStatus.getnCurrentSendSize(),
                        sendStatus.getnTotalSendSize());

                Log.d("FileTransfer",
                        "[sendFile] write : "
                                + nSend
                                + "("
                                + (System.currentTimeMillis() - ta)
                                + ")ms");

                nResult = 1;

                // A short read always ends this file's transfer here, so control never reaches the
                // zero check below.
                return nResult;

            }
            else if (nFileReadSize == 8192) {

                byte[] arrayFileRead = new byte[1];
                arrayFileRead[0] = (byte) 0xFA;

                int nSend = 0;
                nSend += arrayFileRead.length;

                // The full-chunk frame is always marker plus 8192 bytes; no length is sent because
                // the size is implied by the 0xFA marker.
                nSend += arrayFileReadSize.length;

                ByteBuffer buffer = ByteBuffer.allocate(nSend);

                buffer.put(arrayFileRead);
                Log.i("Sender NoCrypt? ", isCrypt + Arrays.toString(arrayFileReadSize));

                // The encrypted array replaces arrayFileReadSize, so the next read fills that
                // array rather than the original one.
                if(isCrypt) {
                    arrayFileReadSize = new Crypt().encrypt(arrayFileReadSize);
                    Log.i("Sender Crypt ", "" + Arrays.toString(arrayFileReadSize));
                }
                buffer.put(arrayFileReadSize);
                long ta = System.currentTimeMillis();
                try {
                    // Writes nSend bytes, which was computed from the length before encryption.
                    buffBos.write(buffer.array(), 0, nSend);
                    buffBos.flush();

                } catch (Exception e) {

                    String strErrorMessage = e.getMessage();
                    errorSendFile(strErrorMessage);

                    nResult = -1;
                    return nResult;
                }

                Log.d("FileTransfer", "[sendFile] write : " + nSend + "("
                        + (System.currentTimeMillis() - ta) + ")ms");

                // Progress is added only after a successful flush, so a failed write never counts
                // toward getnCurrentSendSize.
                sendStatus
                        .setnCurrentSendSize(sendStatus.getnCurrentSendSize()
                                + nFileReadSize);

                sendHandler.sendMsgFileTransferDialogChangeInfo(
                        sendStatus.getStrFileName(),
                        sendStatus.getnCurrentSendCount(),
                        sendStatus.getnTotalSendCount(),
                        sendStatus.getnCurrentSendSize(),
                        sendStatus.getnTotalSendSize());

                Log.d("aa", "" + nSend);

                buffer.clear();

            }

            if (nFileReadSize == 0) {
                nResult = 1;
                return nResult;
            }
        }

        // Reached only when isCancel() turned true, so the peer is told with 0xFE; a failure here
        // is only printed.
        try {
            getInstance().sendCancel(buffBos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the cancel path closes fis in this method; after a 1 or -1 return, closing the
        // stream is left to the caller.
        try {
            fis.close();
        } catch (Exception e) {

        }
        // -2 marks cancellation, distinct from 1 for completion and -1 for errors.
        return -2;

    }
}
