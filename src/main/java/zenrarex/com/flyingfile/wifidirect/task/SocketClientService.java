/*
 * Runs once per ACTION_CLIENT intent on the IntentService worker thread. It connects to the group
 * owner's address on SocketServerService.SOCKET_PORT, sends this device's details through
 * WifiDirectFileSender, reads the peer's reply and answers with one byte for its own crypt
 * setting. The static isRunning flag makes intents that arrive during a handshake return at once.
 * Depending on two reply bytes, the connected socket is either stored in WifiDirectSocket and the
 * file explorer started, or a dialog is shown and all services are finished. Work that starts
 * activities is posted to handlerClient.
 */
package zenrarex.com.flyingfile.wifidirect.task;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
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
 * Group Owner의 Server 소켓에 연결하는 Client 소켓을 생성하고,<br>
 * 상대 기기와 기기 정보를 교환하는 서비스 클래스.<br>
 *
 */
@SuppressLint("NewApi")
public class SocketClientService extends IntentService {

    /**
     * Set on entry and cleared just before stopSelf, so an intent arriving mid-handshake returns
     * without doing anything.
     */
    public static boolean isRunning = false;

	public SocketClientService() {
		super("SocketClientService");
	}

	public static final String ACTION_CLIENT = "zenrarex.com.flyingfile.wifi_direct.FILE_CLIENT";
	public static final String EXTRAS_GROUP_OWNER_ADDRESS = "go_host";
	public static final String EXTRAS_GROUP_OWNER_PORT = "go_port";
	public static final String EXTRAS_FILE_PATH = "file_path";
	public static final String EXTRAS_HANDLER = "handler";

	/**
	 * 서비스를 생성한다.<br>
	 *
	 * @param name 작업 스레드 이름.
	 */
	public SocketClientService(String name) {
		super(name);
	}

	/**
	 * Created when the service object is constructed, so it is bound to the Looper of that thread
	 * and posted Runnables start activities there instead of on the worker thread.
	 */
	public Handler handlerClient = new Handler();

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("WifiDirectClient", "[onHandleIntent] function");

		final Context context = getApplicationContext();

		if(isRunning)
			return;

		isRunning = true;

		Log.d("SocketClientService", "[onHandleIntent] function");

		if (intent.getAction().equals(ACTION_CLIENT)) {

			Bundle extras = intent.getExtras();

			String host = extras.getString(EXTRAS_GROUP_OWNER_ADDRESS);
			Socket socket = new Socket();

			byte buf[] = null;

			// Allows up to 10 connect attempts, one second apart; any attempt that connects ends
			// the loop, whether or not the handshake then succeeds.
			int nRetryCount = 10;

			while (nRetryCount > 0) {

				IOException error;

				try {
					// Waits at most 3000 ms per attempt; a failure here jumps to the outer catch.
					socket.connect((new InetSocketAddress(host,
							SocketServerService.SOCKET_PORT)), 3000);

					Log.d("WifiDirectClient", "[onHandleIntent] connect");
					Log.d("SocketClientService", "[onHandleIntent] socket connect!!");

					Log.d("WifiDirectClient", "[onHandleIntent] setSocket");

					try {
						WifiDirectFileSender.getInstance().sendTypeIsClient(
								socket, WifiDirect.getP2pDev().deviceName,
								WifiDirect.getP2pDev().deviceAddress, false, Common.getInstance().getCurrentVersionCode(context));
					} catch (Exception e) {
						// 전송 실패는 무시하고 응답을 기다린다.
					}

					byte type = -1;
					byte cflag = -1;
					String strHostName = null;
					String strAddress = null;
					int nNameLen = 0;

					byte version[] = new byte[1];

					try {
						Log.d("WifiDirectClient", "[onHandleIntent] setSync");

						// 상대 기기 정보 수신: 타입, 이름, 주소, 설치 flag, 앱 버전, 암호화 여부
						byte btype[] = new byte[1];

						BufferedInputStream bi = new BufferedInputStream(
								socket.getInputStream());

						BufferedOutputStream bo = new BufferedOutputStream(
								socket.getOutputStream());

						// Reply layout, read in order: 1-byte type, 4-byte big-endian name length,
						// name bytes, 4-byte big-endian address length, address bytes, 1-byte
						// flag, 1-byte app version, 1-byte crypt marker. Any short read throws
						// IOException and ends the attempt.
						if (!new TcpUtil().recv(btype.length, bi, btype)) {
							throw new IOException();
						}

						type = btype[0];

						Log.d("WifiDirectClient", "[onHandleIntent] read");

						byte nbyte[] = new byte[4];

						if (!new TcpUtil().recv(nbyte.length, bi, nbyte)) {
							throw new IOException();
						}

						nNameLen = UnitTransfer.getInstance().byteArrayToInt(
								nbyte, ByteOrder.BIG_ENDIAN);

						Log.d("WifiDirectClient", "[onHandleIntent] nNameLen : "
								+ nNameLen);

						// recvField rejects a negative length, so a malformed length fails the
						// attempt instead of allocating.
						byte byteName[] = recvField(nNameLen, bi);

						strHostName = new String(byteName);

						Log.d("WifiDirectClient",
								"[onHandleIntent] nName nName : " + strHostName);

						byte nbyteAddress[] = new byte[4];

						if (!new TcpUtil().recv(nbyteAddress.length, bi, nbyteAddress)) {
							throw new IOException();
						}

						byte byteAddress[] = recvField(UnitTransfer
								.getInstance().byteArrayToInt(nbyteAddress,
										ByteOrder.BIG_ENDIAN), bi);

						strAddress = new String(byteAddress);

						Log.d("WifiDirectClient",
								"[onHandleIntent] strAddress : " + strAddress);


						byte cc = -1;
						byte bc[] = new byte[1];

						if (!new TcpUtil().recv(bc.length, bi, bc)) {
							throw new IOException();
						}

						cc = bc[0];

						cflag = cc;



						byte versionTemp[] = new byte[1];
						if (!new TcpUtil().recv(versionTemp.length, bi, versionTemp)) {
							throw new IOException();
						}

						version = versionTemp;

						byte bcrypt[] = new byte[1];
						if (!new TcpUtil().recv(bcrypt.length, bi, bcrypt)) {
							throw new IOException();
						}

						// Only the value 1 counts as crypt on; any other byte means off.
						WifiDirect.setOtherCrypt(bcrypt[0] == 1);

						WifiDirect.setStrOtherDeviceAddress(strAddress);
						WifiDirect.setStrOtherDeviceName(strHostName);

						// Replies with a single byte: 1 if crypt is enabled in
						// SharedPreferenceUtil, else 0.
						buf = new byte[1];

						buf[0] = (byte) (SharedPreferenceUtil.getInstance()
								.getCrypt(context) ? 1 : 0);

						ByteBuffer bbuffer = ByteBuffer.allocate(buf.length);
						bbuffer.put(buf);

						bo.write(bbuffer.array(), 0, bbuffer.array().length);
						bo.flush();

						Log.d("WifiDirectClient", "[onHandleIntent]client  appversion : " + (int) version[0]);


						// Flag 84 shows FakeDialogActivity with flag 1 and finishes all services.
						// Flag 70 with type 120 keeps the socket. Any other combination falls
						// through to the close below.
						if (cflag == 84) {

							handlerClient.post(new Runnable() {
								@Override
								public void run() {
									Intent dialogIntent = new Intent(context, FakeDialogActivity.class);
									dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									dialogIntent.putExtra("flag", 1);
									context.startActivity(dialogIntent);
								}
							});

							WifiDirectServiceManager.getInstance().finishAllService(context);

						}else if (cflag == 70) {

							if (type == 120) {

								// Storing the socket here keeps it open past the check below, and
								// it is what the final error check inspects.
								WifiDirectSocket.getInstance().setSocket(socket);

								Log.d("MTOM2", "ReceiverServiceStart");

								if(WifiDirect.getP2pInfo() != null){
									handlerClient.post(new Runnable() {
										@Override
										public void run() {
											WifiDirectFileExplorerActivityUtil.run(context, WifiDirect.getP2pInfo());
										}
									});
								}

								Log.d("WifiDirectClient",
										"[onHandleIntent] startReceiveService");
								Log.d("SocketClientService", "[onHandleIntent] start SocketReceivService!!");
							} else {
								Log.d("SocketClientService", "[onHandleIntent] failed Receive Host Type");
							}
						}

						// Closes the socket unless it was handed to WifiDirectSocket, for example
						// after flag 84 or an unexpected type.
						if (WifiDirectSocket.getInstance().getSocket() != socket) {
							try {
								socket.close();
							} catch (IOException ce) {
								ce.printStackTrace();
							}
						}

						// Zeroing the count and continuing skips the retry delay and leaves the
						// loop.
						nRetryCount = 0;
						continue;

					} catch (IOException e) {
						// A failure after connecting is not retried. The count is zeroed here,
						// then decremented to -1 below, so the loop exits after one more
						// one-second sleep.
						error = e;
						nRetryCount = 0;
						try {
							socket.close();
						} catch (IOException ce) {
							ce.printStackTrace();
						}
					}
				} catch (IOException e) {
					error = e;
					// 연결에 실패한 소켓은 닫히므로 새로 만든다.
					socket = new Socket();
				}

				Log.d("SocketClientService", "[onHandleIntent] socket error : " + error.getMessage());
				Log.d("WifiDirectClient", "[onHandleIntent] Exception");
				Log.d("MTOM2", "ConnectFail");

				nRetryCount--;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//error check

			if(WifiDirectSocket.getInstance().getSocket() == null || !WifiDirectSocket.getInstance().getSocket().isConnected()){

				WifiDirectServiceManager.getInstance().finishAllService(context);

				Intent dialogIntent = new Intent(context, FakeDialogActivity.class);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("flag", 4);
				context.startActivity(dialogIntent);

			}

			// Cleared before stopSelf so the next ACTION_CLIENT intent can run a new handshake.
			isRunning = false;
			Log.d("WifiDirectClient", "[onHandleIntent] stopSelf");
			stopSelf();
		}
	}

	/**
	 * Reads exactly nLen bytes in chunks of up to 4096, asking TcpUtil.recv for n bytes into the
	 * start of chunk on each pass. A negative length or a failed recv throws IOException, and zero
	 * returns an empty array. Example: nLen 10000 reads 4096, 4096, then 1808 bytes.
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



}
