/*
 * Drives syncing with a Bluetooth LE band through Robolectric shadows and checks the results in
 * the database, on the server and on the home screen. The order of steps matters. login() turns
 * Bluetooth on; the sync page then starts a scan, and found() delivers scan results to it. A tap
 * or a saved device makes the page connect. serve() has to add the services before
 * notifyConnection, so that discovery finds them. After that, answer() feeds step reads. Other
 * tests cover uploading unsent records and failures, and they observe BelbedorT1Device's callbacks
 * through a dynamic proxy that records each method name.
 */
package com.belbedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.belbedor.bean.SportItem;
import com.belbedor.bean.User;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.device.BelbedorDevice;
import com.belbedor.device.BelbedorT1Device;
import com.belbedor.obandapp.DeviceSyncActivity;
import com.belbedor.obandapp.MainActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class DeviceSyncTest extends AppTest {
    /**
     * The service and the two characteristics the band code looks for; the failure test leaves
     * each one out in turn.
     */
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID TIMER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID STEP = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Captured once so that the packets and the written time use the same date; Calendar.MONTH
     * counts from 0, hence the +1.
     */
    private final Calendar now = Calendar.getInstance();
    private final int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);

    /** A logged-in user of 60 kg with 70 cm steps, and Bluetooth on. */
    private BelbedorDBManager login() throws Exception {
        User u = new User();
        u.setWeight("60");
        u.setStepDistance("70");
        logIn(u);
        // Bluetooth has to be on, or the sync page toasts and closes, as the first scan test
        // shows.
        adapter().enable();
        shadowOf(adapter()).setBondedDevices(new HashSet<BluetoothDevice>());
        return new BelbedorDBManager(app);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The scan finds a band with this name. */
    private void found(String name, String mac) {
        BluetoothDevice d = adapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        // getSingleLeScanCallback requires exactly one running LE scan; each result has signal -60
        // and an empty scan record.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(d, -60, new byte[0]);
    }

    /** The link the app opened to the band. */
    private BluetoothGatt gatt() {
        // Each connect adds a link to the device and closed links stay in the list, so the last
        // entry is the current one.
        List<BluetoothGatt> gatts = shadowOf(adapter().getRemoteDevice(MAC)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The band offers a service; returns its step characteristic. */
    private BluetoothGattCharacteristic serve(UUID service, boolean timer, boolean step) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The flags choose which characteristics the service holds. The step characteristic is
        // returned even when it is not added, so a caller can give it a value.
        if (timer) {
            s.addCharacteristic(new BluetoothGattCharacteristic(TIMER, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(STEP, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        if (step) {
            s.addCharacteristic(c);
        }
        // A discoverable service is what the app's service discovery finds after the connection is
        // notified.
        shadowOf(gatt()).addDiscoverableService(s);
        return c;
    }

    private static byte[] packet(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            // The cast keeps the low 8 bits, so values above 127 become negative bytes; for
            // example 200 is stored as -56.
            b[i] = (byte) v[i];
        }
        return b;
    }

    /** The band answers a read of its step characteristic with this packet. */
    private void answer(byte[] packet) {
        // A fresh characteristic with the step UUID carries the packet, handed straight to the
        // app's read callback as a successful read.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(STEP, BluetoothGattCharacteristic.PROPERTY_READ, 0);
        c.setValue(packet);
        shadowOf(gatt()).getGattCallback().onCharacteristicRead(gatt(), c, BluetoothGatt.GATT_SUCCESS);
    }

    private SportItem hour(BelbedorDBManager db, int hour) {
        // The hour filter is passed as a string; the test expects one row per hour and returns the
        // first.
        return db.getStepItemsBy(new Date(), new Date(), userId, hour + "").get(0);
    }

    @Test
    public void scanListsEachBandOnceAndNeedsBluetooth() throws Exception {
        // With Bluetooth still off, the page toasts and finishes at once.
        DeviceSyncActivity off = open(DeviceSyncActivity.class);
        assertEquals(app.getString(R.string.startbluetoothtxt), ShadowToast.getTextOfLatestToast());
        assertTrue(off.isFinishing());

        login();
        // With a saved device id, the page connects as soon as the scan finds that band; this
        // opens the link checked below.
        SharedPreferenceUtils.putValueAndKey(app, "current_device_ID", MAC);
        DeviceSyncActivity page = open(DeviceSyncActivity.class);
        found("Belbedor", MAC);
        // The same address reported twice is listed once, so the list has 2 rows and not 3.
        found("Belbedor", MAC);
        // A band with no name is listed as "Unknow" followed by its address.
        found(null, "66:55:44:33:22:11");
        ListView list = (ListView) page.findViewById(R.id.list_devices);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Belbedor(" + MAC + ")", list.getAdapter().getItem(0));
        assertEquals("Unknow(66:55:44:33:22:11)", list.getAdapter().getItem(1));
        // tapping the other band releases the link opened to the last one
        assertFalse(shadowOf(gatt()).isClosed());
        list.performItemClick(null, 1, 1);
        assertTrue(shadowOf(gatt()).isClosed());
    }

    @Test
    public void tappedBandSyncsEachHourAddingToStoredHours() throws Exception {
        BelbedorDBManager db = login();
        // 100 steps are already stored for hour 8, so the sync has to add to them.
        db.addStepItem(steps(new Date(), 8, 100));
        DeviceSyncActivity page = open(DeviceSyncActivity.class);
        found("Belbedor", MAC);
        ListView list = (ListView) page.findViewById(R.id.list_devices);
        list.performItemClick(null, 0, 0);
        BluetoothGattCharacteristic step = serve(SERVICE, true, true);
        // Once connected, the app writes the current time to the timer characteristic.
        shadowOf(gatt()).notifyConnection(MAC);

        byte[] time = shadowOf(gatt()).getLatestWrittenBytes();
        // The first three bytes are the year minus 2000, the month and the day.
        assertEquals(now.get(Calendar.YEAR) - 2000, time[0]);
        assertEquals(month, time[1]);
        assertEquals(day, time[2]);
        // 128 records left: minutes 58 and 59 of hour 8, then minute 0 of hour 9; the next read
        // gets the end packet.
        step.setValue(packet(0, 0, 0, 0, 0, 0, 0));
        // Traced: after the 128-left byte, the date and the start time 8:58, the values 200 and 30
        // add to hour 8 (100 + 200 + 30 = 330) and 5 becomes hour 9.
        answer(packet(0, 0x80, month, day, 8, 58, 0, 200, 30, 5));
        assertEquals(330, hour(db, 8).getStepCount());
        assertEquals(5, hour(db, 9).getStepCount());
        // The end packet closes the link, and then the page finishes.
        assertTrue(shadowOf(gatt()).isClosed());
        assertTrue(idleUntil(page::isFinishing));
    }

    @Test
    public void lastBandReconnectsAndHomeShowsCaloriesOfSyncedHours() throws Exception {
        BelbedorDBManager db = login();
        SharedPreferenceUtils.putValueAndKey(app, "current_device_ID", MAC);
        DeviceSyncActivity page = open(DeviceSyncActivity.class);
        found("Belbedor", MAC);
        // One packet, no record left: 1000 steps in hour 10.
        serve(SERVICE, true, true).setValue(packet(0, 0, month, day, 10, 0, 0, 250, 250, 250, 250));
        shadowOf(gatt()).notifyConnection(MAC);
        assertTrue(idleUntil(page::isFinishing));
        // 1000 steps of 70 cm at 60 kg
        assertEquals(36.75, Double.parseDouble(hour(db, 10).getCalorie()), 0.01);

        MainActivity main = open(MainActivity.class);
        // The home screen polls until it shows the same stored calories, formatted to two
        // decimals.
        assertTrue(idleUntil(() -> "36.75".equals(text(main, R.id.main_heattxt))));
    }

    @Test
    public void unsentRecordsAreUploadedAndMarked() throws Exception {
        BelbedorDBManager db = login();
        db.addStepItem(steps(new Date(), 0, 500));
        db.addSleepItem(sleep(new Date(), 0, 30, 0));
        db.addOrUpdateDietItem(diet(new Date(), 0, 300));

        DeviceSyncActivity page = open(DeviceSyncActivity.class);
        // Calling onSyncFinished directly skips the Bluetooth part and starts the upload of unsent
        // steps, sleep and diet.
        page.onSyncFinished();
        assertTrue(idleUntil(page::isFinishing));
        assertEquals(app.getString(R.string.sydatatoserverfinishtxt), ShadowToast.getTextOfLatestToast());
        // The server holds each uploaded record with its fields, including the fixed "12.5"
        // calorie value from steps().
        assertEquals(500, server.records(account, "sport").get(0).get("stepCount").getAsInt());
        assertEquals("12.5", server.records(account, "sport").get(0).get("calorie").getAsString());
        assertEquals(30, server.records(account, "sleep").get(0).get("endMinutes").getAsInt());
        assertEquals(300, server.records(account, "diet").get(0).get("caloriesCount").getAsInt());
        // Every uploaded record is marked, so no unsent rows remain.
        assertTrue(db.getStepItemsNotUpLoadByUser(userId).isEmpty());
        assertTrue(db.getSleepItemNotUpLoadByUser(userId).isEmpty());
        assertTrue(db.getDietItemNotUpLoadByUser(userId).isEmpty());
    }

    @Test
    public void failedUploadOrNoNetworkStopsTheChain() throws Exception {
        BelbedorDBManager db = login();
        db.addStepItem(steps(new Date(), 0, 500));
        DeviceSyncActivity page = open(DeviceSyncActivity.class);
        // Opening a socket and closing it again yields a port with nothing listening, so the
        // requests that go through the proxy fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            page.onSyncFinished();
            awaitToast(app.getString(R.string.sydatatoserverfailtxt));
        } finally {
            // Restoring the port in finally keeps later tests reaching the server even if the wait
            // fails.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        assertFalse(page.isFinishing());
        // The failure closes the loading dialog but leaves the page open.
        assertFalse(page.isShow());

        // With no active network, the page shows the network toast straight away and sends
        // nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.onSyncFinished();
        assertEquals(app.getString(R.string.netisnotrighttxt), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isShow());
        // The step record is still unsent, and the server received none.
        assertEquals(1, db.getStepItemsNotUpLoadByUser(userId).size());
        assertTrue(server.records(account, "sport").isEmpty());
    }

    /** A T1 band connected with a callback that notes what it is told. */
    private List<String> connect() {
        List<String> calls = new ArrayList<>();
        BelbedorT1Device band = new BelbedorT1Device();
        band.setMac(MAC);
        // The proxy records the name of every callback method invoked on it; the Boolean returned
        // by add is ignored for void methods.
        band.connect(app, (BelbedorDevice.BelbedorDeviceCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { BelbedorDevice.BelbedorDeviceCallback.class },
                (p, m, a) -> calls.add(m.getName())));
        return calls;
    }

    @Test
    public void missingServiceOrCharacteristicFailsAndDisconnects() throws Exception {
        login();
        // Each row leaves out one thing: the right service UUID, the timer characteristic, or the
        // step characteristic.
        boolean[][] offers = { { false, true, true }, { true, false, true }, { true, true, false } };
        for (boolean[] offer : offers) {
            List<String> calls = connect();
            serve(offer[0] ? SERVICE : UUID.randomUUID(), offer[1], offer[2]);
            shadowOf(gatt()).notifyConnection(MAC);
            assertEquals("onConnectFailed", calls.get(0));
            assertTrue(shadowOf(gatt()).isClosed());
            // Failing before the time write means no bytes were written.
            assertEquals(null, shadowOf(gatt()).getLatestWrittenBytes());
        }
    }

    @Test
    public void shortPacketIsSkippedEndPacketFinishesOnceAndDisconnectIsReported() throws Exception {
        login();
        List<String> calls = connect();
        serve(SERVICE, true, true);
        shadowOf(gatt()).notifyConnection(MAC);
        // A five-byte packet is too short: no callback is made and the link stays open.
        answer(packet(0, 1, month, day, 8));
        assertTrue(calls.isEmpty());
        assertFalse(shadowOf(gatt()).isClosed());
        // The seven-zero end packet reports onSyncFinished once and closes the link.
        answer(packet(0, 0, 0, 0, 0, 0, 0));
        assertEquals("[onSyncFinished]", calls.toString());
        assertTrue(shadowOf(gatt()).isClosed());

        calls = connect();
        serve(SERVICE, true, true);
        shadowOf(gatt()).notifyConnection(MAC);
        // A disconnect from the band is reported and closes the link.
        shadowOf(gatt()).notifyDisconnection(MAC);
        assertEquals("[onDisconnected]", calls.toString());
        assertTrue(shadowOf(gatt()).isClosed());

        // a byte-wise write fills a characteristic that held no value
        BelbedorT1Device band = new BelbedorT1Device();
        band.setMac(MAC);
        // The band is connected with no callback only so that a write can be made.
        band.connect(app, null);
        BluetoothGattCharacteristic timer = new BluetoothGattCharacteristic(TIMER, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        // Each value goes into one byte, so the characteristic ends up holding exactly these three
        // bytes.
        band.writeUINT8DataToDevice(packet(26, 12, 200), timer);
        assertArrayEquals(packet(26, 12, 200), timer.getValue());
    }
}
