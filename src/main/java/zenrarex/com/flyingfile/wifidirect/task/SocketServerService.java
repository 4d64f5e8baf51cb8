/*
 * Runs once per ACTION_SERVER intent. It opens a ServerSocket on SOCKET_PORT, registers it in
 * WifiDirectSocket and accepts connections, reading each peer's device details from the stream. A
 * peer whose two marker bytes are accepted gets this device's details through
 * WifiDirectFileSender.sendTypeIsHost; its socket is then stored in WifiDirectSocket and the file
 * explorer is started through handlerServer. The first accept waits at most 15 seconds, after
 * which the timeout is cleared, and nSrvSocketTimeout records which phase a later failure happened
 * in. The loop ends only on an exception, after which services are finished and the service stops.
 */
package zenrarex.com.flyingfile.wifidirect.task;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteOrder;

import zenrarex.com.flyingfile.dialog.FakeDialogActivity;
import zenrarex.com.flyingfile.fileid.http.TcpUtil;
import zenrarex.com.flyingfile.util.Common;
import zenrarex.com.flyingfile.util.SharedPreferenceUtil;
import zenrarex.com.flyingfile.util.UnitTransfer;
import zenrarex.com.flyingfile.wifidirect.WifiDirectServiceManager;
import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivityUtil;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirect;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirectSocket;

/**
 * 연결을 기다리는 Server 소켓을 생성하고,<br>
 * 접속한 기기와 기기 정보를 교환하는 서비스 클래스.<br>
 *
 */

@SuppressLint("NewApi")
public class SocketServerService extends IntentService {

    /**
     * Blocks a second concurrent run; it is checked only for ACTION_SERVER intents and, once set,
     * is cleared on both exit paths.
     */
    public static boolean isRunning = false;

    public SocketServerService(String name) {
        super(name);
    }

    public SocketServerService() {
        super("SocketServerService");
    }

    /** WifiGroup Owner Device's port number */
    public static final int SOCKET_PORT = 10101;

    public static final String ACTION_SERVER = "zenrarex.com.flyingfile.wifi_direct.FILE_SERVER";
    public static final String EXTRAS_GROUP_OWNER_ADDRESS = "go_host";
    public static final String EXTRAS_GROUP_OWNER_PORT = "go_port";
    public static final String EXTRAS_FILE_PATH = "file_path";
    public static final String EXTRAS_HANDLER = "handler";

    /** Server 소켓이 accept를 기다리는 시간은 15초로 정한다. */
    private static final int SOCKET_TIMEOUT = 15000;
    /**
     * Mirrors the server socket's accept timeout: 15000 until the first accept succeeds, 0
     * afterwards, and 0 if setSoTimeout fails. The catch block uses it to decide whether to show
     * the failure dialog.
     */
    private int nSrvSocketTimeout = 0;

    /**
     * Bound to the Looper of the thread that constructs the service, so posted Runnables start
     * activities there rather than on the worker thread.
     */
    public Handler handlerServer = new Handler();

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();

        if (intent.getAction().equals(ACTION_SERVER)) {

            if(isRunning)
                return;

            isRunning = true;

            Log.d("SocketServerService", "[onHandleIntent] function");



            ServerSocket serverSocket = null;

            /**
             * Server 소켓을 생성한다.<br>
             */


            try {

                // If the port cannot be bound, the service clears isRunning and stops without
                // showing any dialog.
                serverSocket = new ServerSocket(SOCKET_PORT);


            } catch (IOException e) {
                e.printStackTrace();
                isRunning = false;
                stopSelf();
                return;
            }

            // Registered before the first accept, so the listening socket is reachable through
            // WifiDirectSocket while accept blocks.
            WifiDirectSocket.getInstance().setSrvSocket(serverSocket);

            /** accept 대기 timeout을 정한다. */
            try {
                serverSocket.setSoTimeout(SOCKET_TIMEOUT);
                nSrvSocketTimeout = SOCKET_TIMEOUT;// 소켓 timtout 변수값 세팅.
            } catch (SocketException e) {
                e.printStackTrace();
            }

            boolean bSync = false;// 오류 발생 시 루프를 끝내는 flag

            // bSync is set only in the catch block. After a connection is handled, the loop goes
            // back to accept, now with no timeout, and ends only when an exception occurs.
            while (bSync == false) {

                Socket socket = null;
                try {

                    // On the first pass this throws SocketTimeoutException after 15 s with no
                    // peer, which the catch block handles as a failure.
                    socket = serverSocket.accept();


                    // 소켓이 정상적으로 연결되면 SO_Timeout을 0(무한대)로 바꾼다.
                    serverSocket.setSoTimeout(0);
                    nSrvSocketTimeout = 0;// 소켓 timout 변수값 세팅.


                    // 상대 기기 정보 수신: 타입, 이름, 주소, 설치 flag, 앱 버전
                    byte ispk[] = new byte[1];
                    byte nbyte[] = new byte[4];

                    BufferedInputStream bi = new BufferedInputStream(
                            socket.getInputStream());

                    // Expected layout: 1-byte cflag, 4-byte big-endian name length, name, 4-byte
                    // big-endian address length, address, 1-byte cEncrypt, 1-byte app version. A
                    // short read throws and ends the loop.
                    if(!new TcpUtil().recv(ispk.length, bi, ispk)){
                        throw new IOException();
                    }

                    if(!new TcpUtil().recv(nbyte.length, bi, nbyte)){
                        throw new IOException();
                    }

                    byte cflag = ispk[0];

                    int nNLen = UnitTransfer.getInstance().byteArrayToInt(nbyte,
                            ByteOrder.BIG_ENDIAN);

                    byte byteName[] = recvField(nNLen, bi);

                    // The peer name is stored before the marker bytes are checked, so a rejected
                    // peer still updates it; the bytes are decoded with the platform default
                    // charset.
                    WifiDirect.setStrOtherDeviceName(new String(byteName));

                    nbyte = new byte[4];

                    if(!new TcpUtil().recv(nbyte.length, bi, nbyte)){
                        throw new IOException();
                    }

                    int nSLen = UnitTransfer.getInstance().byteArrayToInt(nbyte,
                            ByteOrder.BIG_ENDIAN);

                    byte byteAddr[] = recvField(nSLen, bi);

                    String strSAddress = new String(byteAddr);


                    byte cc[] = new byte[1];

                    if(!new TcpUtil().recv(cc.length, bi, cc)){
                        throw new IOException();
                    }

                    byte cEncrypt = cc[0];



                    byte versionTemp[] = new byte[1];

                    if(!new TcpUtil().recv(versionTemp.length, bi, versionTemp)){
                        throw new IOException();
                    }

                    final byte version[] = versionTemp;

                    Log.d("WifiDirectClient", "[onHandleIntent]server  appversion : " + (int) version[0]);

                    // cEncrypt 84 shows FakeDialogActivity with flag 1, closes this socket and
                    // finishes all services. 70 is the accepted value. Anything else only closes
                    // the socket and waits for the next connection.
                    if(cEncrypt == 84){

                        handlerServer.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent dialogIntent = new Intent(context, FakeDialogActivity.class);
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                dialogIntent.putExtra("flag", 1);
                                context.startActivity(dialogIntent);
                            }
                        });

                        closeSocket(socket);
                        WifiDirectServiceManager.getInstance().finishAllService(context);

                    }else if (cEncrypt == 70) {

                        // The address is recorded only when cEncrypt is 70.
                        WifiDirect.setStrOtherDeviceAddress(strSAddress);

                        // Only a peer that sent cflag 110 gets the host reply; the crypt
                        // preference and this service are passed along to sendTypeIsHost.
                        if (cflag == 110) {

                            WifiDirectFileSender.getInstance().sendTypeIsHost(
                                    socket, WifiDirect.getP2pDev().deviceName,
                                    WifiDirect.getP2pDev().deviceAddress, false,
                                    Common.getInstance().getCurrentVersionCode(
                                            context),
                                    SharedPreferenceUtil.getInstance().getCrypt(
                                            context), this);

                            Log.d("SocketServerService", "[onHandleIntent] socket accept!!!");


                            // Stored only after sendTypeIsHost returns without throwing; if it
                            // throws, the catch block closes the socket instead.
                            WifiDirectSocket.getInstance().setSocket(socket);


                            /** after socket setting ... file explorer run */

                            if(WifiDirect.getP2pInfo() != null){
                                handlerServer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WifiDirectFileExplorerActivityUtil.run(context, WifiDirect.getP2pInfo());
                                    }
                                });
                            }
                        } else {
                            Log.d("SocketServerService", "[onHandleIntent] is not client TT");
                            closeSocket(socket);
                        }

                    } else {
                        closeSocket(socket);
                    }

                } catch (Exception e) {
                    //error catch
                    closeSocket(socket);
                    // Any exception, including the first accept timing out or a short read, closes
                    // the current socket and finishes all services. closeSocket tolerates null
                    // when accept itself failed.
                    WifiDirectServiceManager.getInstance().finishAllService(context);

                    Log.d("SocketServerService", "[onHandleIntent] socket error");

                    // Dialog flag 4 appears only while the 15 s accept timeout is still set, that
                    // is, before any accept succeeded. Example: no peer within 15000 ms leaves
                    // nSrvSocketTimeout at 15000, so the dialog opens; a failure after the first
                    // connection sees 0 and shows nothing.
                    if(nSrvSocketTimeout != 0) {

                        Intent dialogIntent = new Intent(context, FakeDialogActivity.class);
                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialogIntent.putExtra("flag", 4);
                        context.startActivity(dialogIntent);
                    }
                    bSync = true;

                }

            }

            isRunning = false;

            stopSelf();

        }

    }

    /**
     * Same chunked exact-length read as in SocketClientService. Negative lengths and failed reads
     * throw, zero yields an empty array, and each pass reads at most 4096 bytes.
     */
    private static byte[] recvField(int nLen, BufferedInputStream bi) throws IOException {
        if (nLen < 0) {
            throw new IOException();
        }
        byte chunk[] = new byte[4096];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(nLen, chunk.length));
        int nRemain = nLen;
        while (nRemain > 0) {
            int n = Math.min(nRemain, chunk.length);
            if (!new TcpUtil().recv(n, bi, chunk)) {
                throw new IOException();
            }
            out.write(chunk, 0, n);
            nRemain -= n;
        }
        return out.toByteArray();
    }

    /**
     * Null-safe close that swallows IOException, used on paths where the socket may never have
     * been accepted.
     */
    private static void closeSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

}
