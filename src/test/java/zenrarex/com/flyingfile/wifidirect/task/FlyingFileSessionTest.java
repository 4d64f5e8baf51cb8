/*
 * Robolectric tests of the Wi-Fi Direct send and receive flow, with both ends in one process over
 * 127.0.0.1. Broadcasts about this device and the connection make the explorer start the server or
 * client service, whose work run() executes on real threads. connect() builds two explorer
 * screens, writes the sender's hand-shake on a plain loopback socket, and gives each screen its
 * own socket through the WifiDirectSocket singleton. The transfer tests then tick entries on the
 * sending screen, tap Send, and compare the received files byte for byte. The last tests write raw
 * frames on that socket to see how the receiving thread handles cut-off data.
 */
package zenrarex.com.flyingfile.wifidirect.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import zenrarex.com.flyingfile.dialog.FakeDialogActivity;
import zenrarex.com.flyingfile.util.SharedPreferenceUtil;
import zenrarex.com.flyingfile.wifidirect.WifiDirectServiceManager;
import zenrarex.com.flyingfile.wifidirect.activity.WifiDirectFileExplorerActivity;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirect;
import zenrarex.com.flyingfile.wifidirect.model.WifiDirectSocket;
import zenrarex.com.tmfilemanager.MyApplication;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.adapter.FolderFlyingFileAdapter;
import zenrarex.com.tmfilemanager.fagment.FolderFlyingFileFragment;

/**
 * The Wi-Fi Direct session on 127.0.0.1 (the group owner's address of the WifiP2pInfo the
 * connection broadcast carries). Both phones run in this one process, so the test hands each
 * screen its end of the connection through WifiDirectSocket, as the socket services do.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyingFileSessionTest {
    private Application app;
    private File root;
    /**
     * Every screen built is kept here, so tearDown destroys them all even after a test fails.
     */
    private final List<ActivityController<WifiDirectFileExplorerActivity>> screens = new ArrayList<>();
    /**
     * Service threads are kept so tearDown can join them once the services are finished.
     */
    private final List<Thread> threads = new ArrayList<>();
    private WifiDirectFileExplorerActivity sender;
    /**
     * The sending side of the loopback session; the frame tests write straight into it.
     */
    private Socket peer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // Registers 1,000,000 total, free and available blocks for the storage root, so space
        // checks on the receiving side have room.
        ShadowStatFs.registerStats(root, 1000000, 1000000, 1000000);
        // Static selection flag reset, as each test builds new screens.
        FolderFlyingFileFragment.mActionMode = false;
    }

    @After
    public void tearDown() throws Exception {
        // Services are finished first so their threads can end before being joined (up to 20 s
        // each).
        WifiDirectServiceManager.getInstance().finishAllService(app);
        for (Thread thread : threads)
            thread.join(20000);
        for (ActivityController<WifiDirectFileExplorerActivity> screen : screens)
            screen.pause().stop().destroy();
        // The receive thread clears its static flag on exit; waiting for that keeps one test's
        // reader from running into the next test.
        waitFor("receive threads end", () -> !WifiDirectReceiveThread.isReady);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // 30 s on the real clock, idling the main looper every 10 ms so posted UI work can run.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ActivityController<WifiDirectFileExplorerActivity> screen() {
        ActivityController<WifiDirectFileExplorerActivity> controller =
                Robolectric.buildActivity(WifiDirectFileExplorerActivity.class).setup();
        screens.add(controller);
        return controller;
    }

    private void thisDevice(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        // The explorer's receiver takes this device's name from the broadcast and idles so the
        // change is handled at once.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connected(boolean isGroupOwner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // The receiver starts the server service when this end is group owner and the client
        // service when it is not.
        info.isGroupOwner = isGroupOwner;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service's work the way its worker thread does. */
    private void run(Intent intent) {
        Thread thread;
        // The component in the intent picks which service to build; each gets its own Robolectric
        // instance.
        if (SocketServerService.class.getName().equals(intent.getComponent().getClassName())) {
            SocketServerService service = Robolectric.buildService(SocketServerService.class, intent).create().get();
            // onHandleIntent is called on a new thread, as it would be on the service's worker
            // thread, because it blocks on sockets.
            thread = new Thread(() -> service.onHandleIntent(intent));
        } else {
            SocketClientService service = Robolectric.buildService(SocketClientService.class, intent).create().get();
            thread = new Thread(() -> service.onHandleIntent(intent));
        }
        threads.add(thread);
        thread.start();
    }

    private Intent nextStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName() + " started", () -> {
            Intent intent;
            // Activity starts before the wanted one are consumed and dropped, so a later call
            // waits for the next matching start.
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(activity.getName()))
                    found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void servicesHandShakeOnLoopback() throws Exception {
        // With encryption on, the far end reports it through WifiDirect.isOtherCrypt.
        SharedPreferenceUtil.getInstance().setCrypt(app, true);
        screen();
        thisDevice("Pixel", "02:00:00:00:00:01");

        connected(true);
        Intent server = shadowOf(app).getNextStartedService();
        assertEquals(SocketServerService.ACTION_SERVER, server.getAction());
        run(server);
        // The server socket is set in the singleton only once it is listening, so the client can
        // be started after this wait.
        waitFor("server socket", () -> WifiDirectSocket.getInstance().getSrvSocket() != null);

        connected(false);
        Intent client = shadowOf(app).getNextStartedService();
        assertEquals(SocketClientService.ACTION_CLIENT, client.getAction());
        // The client service is given the group owner's address from the broadcast info.
        assertEquals("127.0.0.1", client.getStringExtra(SocketClientService.EXTRAS_GROUP_OWNER_ADDRESS));
        run(client);

        // Both ends hand the explorer its socket.
        assertTrue(nextStarted(WifiDirectFileExplorerActivity.class).getBooleanExtra(WifiDirectFileExplorerActivity.EXTRA_CONNECTED, false));
        assertTrue(nextStarted(WifiDirectFileExplorerActivity.class).getBooleanExtra(WifiDirectFileExplorerActivity.EXTRA_CONNECTED, false));
        assertTrue(WifiDirectSocket.getInstance().getSocket().isConnected());
        // The name and encryption of the far end are learned in the hand-shake; in this test both
        // ends are the same device, so the name sent is the one given above.
        assertEquals("Pixel", WifiDirect.getStrOtherDeviceName());
        assertEquals("02:00:00:00:00:01", WifiDirect.getStrOtherDeviceAddress());
        assertTrue(WifiDirect.isOtherCrypt());
    }

    @Test
    public void aBusyPortDoesNotBlockTheNextServerStart() throws Exception {
        Intent server = new Intent(app, SocketServerService.class).setAction(SocketServerService.ACTION_SERVER);
        // While this socket holds the port, the first server start cannot bind; its thread should
        // end within 5 s.
        try (ServerSocket busy = new ServerSocket(SocketServerService.SOCKET_PORT)) {
            run(server);
            threads.get(0).join(5000);
        }
        // After the port is freed, a new start must open the server socket.
        run(server);
        waitFor("server socket", () -> WifiDirectSocket.getInstance().getSrvSocket() != null);
    }

    @Test
    public void clientWithoutGroupOwnerGivesUpWithNotice() throws Exception {
        screen();
        thisDevice("Pixel", "02:00:00:00:00:01");
        // As a client with no server listening, the connect attempt fails.
        connected(false);
        run(shadowOf(app).getNextStartedService());

        Intent notice = nextStarted(FakeDialogActivity.class);
        // The notice's flag 4 is the case that shows the connection-failure text, as checked
        // below.
        assertEquals(4, notice.getIntExtra("flag", 0));
        // Building the notice activity shows its dialog, which the latest-dialog shadow then
        // returns.
        Robolectric.buildActivity(FakeDialogActivity.class, notice).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Dialog_Connect_Fail),
                ((TextView) dialog.findViewById(R.id.flyingfile_dialog_content)).getText().toString());
    }

    /**
     * The receiving phone is the group owner; the sending phone's hand-shake is written on a
     * loopback socket, which then becomes the sending screen's session.
     */
    private void connect(boolean crypt) throws Exception {
        SharedPreferenceUtil.getInstance().setCrypt(app, crypt);
        ActivityController<WifiDirectFileExplorerActivity> receiverScreen = screen();
        ActivityController<WifiDirectFileExplorerActivity> senderScreen = screen();
        sender = senderScreen.get();
        thisDevice("Receiver", "02:00:00:00:00:01");
        connected(true);
        run(shadowOf(app).getNextStartedService());
        waitFor("server socket", () -> WifiDirectSocket.getInstance().getSrvSocket() != null);

        // The test plays the sending phone on a plain socket to the server the receiving end
        // opened.
        peer = new Socket("127.0.0.1", SocketServerService.SOCKET_PORT);
        // Writes the sending end's hand-shake with its name and address.
        WifiDirectFileSender.getInstance().sendTypeIsClient(peer, "Sender", "02:00:00:00:00:02", false, 1);
        // The server's reply is read in the layout it has: one marker byte, two blocks each after
        // an int length, then three bytes; the contents are dropped.
        DataInputStream in = new DataInputStream(peer.getInputStream());
        assertEquals(0x78, in.readUnsignedByte());
        in.readFully(new byte[in.readInt()]);
        in.readFully(new byte[in.readInt()]);
        in.readFully(new byte[3]);
        // One byte back gives the encryption setting, 1 on and 0 off.
        peer.getOutputStream().write(crypt ? 1 : 0);

        // Only one explorer start is taken here and its intent is given to both screens.
        Intent run = nextStarted(WifiDirectFileExplorerActivity.class);
        Socket receiverSide = WifiDirectSocket.getInstance().getSocket();
        // The singleton holds one socket at a time: the flag is cleared so the wait sees this
        // screen's new reader, and the peer socket is set before the sending screen reads it.
        WifiDirectReceiveThread.isReady = false;
        WifiDirectSocket.getInstance().setSocket(peer);
        senderScreen.newIntent(run);
        waitFor("sender receives", () -> WifiDirectReceiveThread.isReady);
        WifiDirectReceiveThread.isReady = false;
        // The receiving end's socket is put back before the receiving screen takes the same
        // intent.
        WifiDirectSocket.getInstance().setSocket(receiverSide);
        receiverScreen.newIntent(run);
        waitFor("receiver receives", () -> WifiDirectReceiveThread.isReady);
    }

    private ListView senderList() {
        return (ListView) sender.findViewById(R.id.folder_listview);
    }

    private int position(String name) {
        FolderFlyingFileAdapter adapter = (FolderFlyingFileAdapter) senderList().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (new File(adapter.getItem(i).getPath()).getName().equals(name))
                return i;
        }
        // Fails loudly when a name is missing, rather than tapping position -1.
        throw new AssertionError(name + " not listed");
    }

    /** Checks the entries on the sending screen and taps Send. */
    private void send(String... names) {
        ((FolderFlyingFileAdapter) senderList().getAdapter()).refresh();
        int first = position(names[0]);
        // A long press on the first name starts selection; the other names are added by taps.
        senderList().getOnItemLongClickListener().onItemLongClick(senderList(), null, first, first);
        for (int i = 1; i < names.length; i++)
            senderList().performItemClick(null, position(names[i]), position(names[i]));
        shadowOf(sender).clickMenuItem(R.id.action_send);
    }

    private File received(String path) {
        // Received files go under the app's receive folder, keeping the sent folder layout.
        return new File(MyApplication.getInstance().getReceivedStorage(app), path);
    }

    private static byte[] random(int size) {
        byte[] data = new byte[size];
        // Seeded by the size, so the same size always gives the same bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    private File source(String path, byte[] data) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private void waitArrived(File expected, File received) throws InterruptedException {
        waitFor(received + " arrives", () -> {
            try {
                // Length is checked before reading; reading a file still being written can throw,
                // which counts as not yet arrived.
                return received.length() == expected.length()
                        && Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(received.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void sendsFilesAndFoldersByteIdentical() throws Exception {
        File photo = source("photo.bin", random(20000));
        File page = source("Album/page.bin", random(16384));
        // An empty file and an empty folder check that zero-length entries and empty folders also
        // come across.
        File empty = source("Album/Sub/empty.txt", new byte[0]);
        new File(root, "Album/Empty").mkdirs();
        connect(false);

        // Selecting the folder sends everything under it, subfolders included.
        send("Album", "photo.bin");

        waitArrived(photo, received("photo.bin"));
        waitArrived(page, received("Album/page.bin"));
        waitArrived(empty, received("Album/Sub/empty.txt"));
        assertTrue(received("Album/Empty").isDirectory());
    }

    @Test
    public void duplicateNameIsRenamedOrResumedAsTheReceiverSets() throws Exception {
        File doc = source("doc.txt", random(10000));
        File movie = source("movie.bin", random(30000));
        Files.write(received("doc.txt").toPath(), "old".getBytes());
        // The receiving side holds the first 12,000 of the 30,000 bytes, so JUMP must append the
        // last 18,000.
        Files.write(received("movie.bin").toPath(), Arrays.copyOf(Files.readAllBytes(movie.toPath()), 12000));
        connect(false);

        // RENAME (default): the copy gets a free name, the old file stays.
        send("doc.txt");
        // With the default rename setting the copy is saved under the next free name, doc(0).txt.
        waitArrived(doc, received("doc(0).txt"));
        assertArrayEquals("old".getBytes(), Files.readAllBytes(received("doc.txt").toPath()));

        // JUMP: the part already there is kept and the rest appended.
        SharedPreferenceUtil.getInstance().setDuplication(app, SharedPreferenceUtil.EDuplication.JUMP.ordinal());
        send("movie.bin");
        waitArrived(movie, received("movie.bin"));
        // No renamed copy is made, so the existing file was continued in place.
        assertFalse(received("movie(0).bin").exists());
    }

    @Test
    public void cryptPayloadRoundTrips() throws Exception {
        File secret = source("secret.bin", random(20000));
        connect(true);

        send("secret.bin");

        waitArrived(secret, received("secret.bin"));
        // The encryption flag from the hand-shake is still set after an encrypted file was
        // received intact.
        assertTrue(WifiDirect.isOtherCrypt());
    }

    @Test
    public void cancelStopsTheTransfer() throws Exception {
        source("a.bin", random(20000));
        source("z.bin", random(20000));
        connect(false);

        // The receiving phone is kept busy (its receive folder lookup waits) until Cancel is tapped.
        synchronized (MyApplication.getInstance()) {
            send("a.bin", "z.bin");
            waitFor("sending", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The negative button of the progress dialog is Cancel.
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("cancel tapped", () -> !progress.isShowing());
        }

        waitFor("receiver told", () -> ShadowToast.showedToast(app.getString(R.string.flyingfile_transfer_cancel)));
        // The finish toast is formatted with 0, 2, 0: none of the two files done.
        waitFor("sender counts none done", () -> ShadowToast.showedToast(app.getString(R.string.flyingfile_transfer_finish, 0, 2, 0)));
        // Files go in list order: the first one stops short, the next one is not sent.
        boolean ascending = position("a.bin") < position("z.bin");
        File first = received(ascending ? "a.bin" : "z.bin");
        assertTrue(first.exists() && first.length() < 20000);
        assertFalse(received(ascending ? "z.bin" : "a.bin").exists());
    }

    @Test
    public void turningTheScreenKeepsTheSessionAndClosingItEndsIt() throws Exception {
        File photo = source("turned.bin", random(10000));
        connect(false);
        ActivityController<WifiDirectFileExplorerActivity> senderScreen = screens.get(1);
        Configuration turned = new Configuration(sender.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped to match the turn.
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = sender.getResources().getConfiguration().screenWidthDp;
        // The activity is rebuilt on the change, so sender is pointed at the new instance; the
        // session socket must survive this.
        sender = senderScreen.configurationChange(turned).get();

        send("turned.bin");
        waitArrived(photo, received("turned.bin"));

        // Removed from the list first, so tearDown does not destroy this screen a second time.
        screens.remove(senderScreen);
        senderScreen.pause().stop().destroy();
        // Closing the screen ends its reader, which clears the flag.
        waitFor("no reader left", () -> !WifiDirectReceiveThread.isReady);
    }

    /** Writes the frames the sending phone writes before a file's data, up to its empty length held. */
    private DataOutputStream announce(String name) throws Exception {
        // Each frame is a marker byte followed by its fields, written in the order the receiving
        // thread reads them.
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.writeByte(100);
        out.writeInt(1);
        out.writeInt(0);
        out.writeLong(3000);
        out.writeByte(150);
        out.writeInt(name.length());
        // writeBytes keeps only the low byte of each char, so names here must be plain ASCII to
        // match name.length().
        out.writeBytes(name);
        out.writeByte(152);
        out.writeLong(0);
        return out;
    }

    @Test
    public void aNegativeLastChunkLengthEndsTheReceive() throws Exception {
        connect(false);
        DataOutputStream out = announce("cut.bin");
        out.writeByte(253);
        // A negative chunk length must end the receive without writing anything.
        out.writeInt(-1);
        out.flush();
        waitFor("receive ends", () -> !WifiDirectReceiveThread.isReady);
        assertEquals(0, received("cut.bin").length());
    }

    @Test
    public void aLastChunkCutOffIsNotWrittenOut() throws Exception {
        connect(false);
        DataOutputStream out = announce("cut.bin");
        out.writeByte(253);
        // The chunk claims 3000 bytes but only 1000 follow before the output is shut down.
        out.writeInt(3000);
        out.write(random(1000));
        out.flush();
        peer.shutdownOutput();
        waitFor("receive ends", () -> !WifiDirectReceiveThread.isReady);
        // The cut-off chunk is never written, so the received file stays empty.
        assertEquals(0, received("cut.bin").length());
    }
}
