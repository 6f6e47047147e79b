/*
 * Exercises MTBeacon4MBLE's commands against BeaconStandIn, a beacon on Robolectric's Bluetooth
 * adapter that records every frame it gets in received and whose fields the tests set before
 * connecting or read afterwards. Each frame is a command code, its payload and a check byte that
 * makes the byte sum zero, built here by cmd. The last tests use MTOADMBLE directly: RSSI with no
 * link, enabling indications through the 0x2902 descriptor, and passing a notified reply to its
 * MBLECallBack.
 */
package com.mt.blesdk.mble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import com.mt.blesdk.MTBLEManager;
import com.mt.model.PrivateBeaconParams;
import com.mt.model.PublicBeaconParams;
import com.mt.stub.BeaconStandIn;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTBeacon4MBLETest {

    private static final String MAC = "C8:FD:19:00:00:01";
    private BeaconStandIn beacon;
    private MTBeacon4MBLE sdk;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        MTBLEManager manager = new MTBLEManager();
        manager.mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        manager.mBluetoothAdapter = manager.mBluetoothManager.getAdapter();
        shadowOf(manager.mBluetoothAdapter).setEnabled(true);
        beacon = new BeaconStandIn(manager.mBluetoothAdapter, MAC);
        sdk = new MTBeacon4MBLE(context, manager);
    }

    @After
    public void tearDown() {
        // Disconnecting after each test leaves no link open into the next one.
        sdk.disconnect();
    }

    /** Body plus the check byte that makes the byte sum 0. */
    private static byte[] cmd(int... v) {
        // The last slot starts at zero and has every body byte subtracted, e.g. cmd(0x09) gives
        // {0x09, 0xF7}, and 0x09 + 0xF7 = 0x100, which is 0 as a byte.
        byte[] b = new byte[v.length + 1];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
            b[v.length] -= b[i];
        }
        return b;
    }

    /** 0x0E/0x0F layout: id 1, weight 5, uuid 01234567-89AB-CDEF-0123-456789ABCDEF, major 258, minor 0xAA55, tx -59. */
    private static byte[] slot(int code) {
        // Major 0x01 0x02 reads big-endian as 258, and 0xC5 is -59 as a signed byte, while the
        // params object holds it as 59 in both the read and the write test.
        return cmd(code, 1, 5, 0x4C, 0x00, 0x02, 21, 0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF,
                0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF, 0x01, 0x02, 0xAA, 0x55, 0xC5);
    }

    @Test
    public void connectWithoutPasswordSendsNothing() {
        // connect returns 0 on success, and without a password it writes no frame at all.
        assertEquals(0, sdk.connect(MAC, false, null));
        assertTrue(beacon.received.isEmpty());
    }

    @Test
    public void connectWithPasswordVerifiesIt() {
        assertEquals(0, sdk.connect(MAC, true, "123456"));
        // The password goes out as command 0x0D followed by its ASCII characters.
        assertArrayEquals(cmd(0x0D, '1', '2', '3', '4', '5', '6'), beacon.received.get(0));
    }

    @Test
    public void wrongPasswordTimesOut() throws InterruptedException {
        // The reply wait ends through the main looper's timeout message, so the call runs aside.
        AtomicInteger result = new AtomicInteger(-1);
        // connect blocks until a reply or a timeout, so it runs on its own thread while this
        // thread drives the main looper.
        Thread call = new Thread(() -> result.set(sdk.connect(MAC, true, "000000")));
        call.start();
        while (call.isAlive()) {
            call.join(20);
            // Each pass advances the main looper's clock by 100 ms, so the timeout message fires
            // even though no real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 4 is what connect returns when the password wait ends by timeout.
        assertEquals(4, result.get());
    }

    @Test
    public void getPublicBeaconParams() {
        beacon.sendhz = 1500;
        beacon.sendpower = 2;
        sdk.connect(MAC, false, null);
        PublicBeaconParams p = sdk.getPublicBeaconParams();
        // The read request is the bare command 0x09 with only its check byte.
        assertArrayEquals(cmd(0x09), beacon.received.get(0));
        assertEquals(1500, p.getSendhz());
        assertEquals(2, p.getSendpower());
    }

    @Test
    public void setPublicBeaconParamsSendsIntervalInHundreds() {
        PublicBeaconParams p = new PublicBeaconParams();
        p.setSendhz(850);
        p.setSendpower(4);
        sdk.connect(MAC, false, null);
        assertTrue(sdk.setPublicBeaconParams(p));
        // An interval of 850 goes out as 8, its hundreds, with the remaining 50 not sent.
        assertArrayEquals(cmd(0x0A, 8, 4), beacon.received.get(0));
    }

    @Test
    public void getPrivateBeaconParamsReadsTheSlot() {
        beacon.slots.put(1, slot(0x0E));
        sdk.connect(MAC, false, null);
        PrivateBeaconParams p = sdk.getPrivateBeaconParams(1);
        // The request names the slot it reads by its id.
        assertArrayEquals(cmd(0x0E, 1), beacon.received.get(0));
        assertEquals(5, p.getSendweight());
        // The UUID comes back upper-case and hyphenated.
        assertEquals("01234567-89AB-CDEF-0123-456789ABCDEF", p.getUuid());
        assertEquals(258, p.getMajor());
        assertEquals(0xAA55, p.getMinor());
        assertEquals(59, p.getTxpower());
    }

    @Test
    public void setPrivateBeaconParamsSendsTheSlot() {
        PrivateBeaconParams p = new PrivateBeaconParams();
        p.setId(1);
        p.setSendweight(5);
        // Lower-case input must still produce exactly the bytes of slot(0x0F), so letter case does
        // not change the frame.
        p.setUuid("01234567-89ab-cdef-0123-456789abcdef");
        p.setMajor(258);
        p.setMinor(0xAA55);
        p.setTxpower(59);
        sdk.connect(MAC, false, null);
        assertTrue(sdk.setPrivateBeaconParams(p));
        assertArrayEquals(slot(0x0F), beacon.received.get(0));
    }

    @Test
    public void developerModeCarriesThePasswordOnlyForMode0x42() {
        sdk.connect(MAC, false, null);
        assertTrue(sdk.setDeverlop(0x42, "123456"));
        assertTrue(sdk.setDeverlop(0x01, null));
        assertArrayEquals(cmd(0x10, 0x42, '1', '2', '3', '4', '5', '6'), beacon.received.get(0));
        assertArrayEquals(cmd(0x10, 0x01), beacon.received.get(1));
        assertEquals(0x01, beacon.devlop);
    }

    @Test
    public void getVersion() {
        sdk.connect(MAC, false, null);
        assertEquals("V4.1", sdk.getVersion());
        assertArrayEquals(cmd(0x06), beacon.received.get(0));
    }

    private static MTOADMBLE link() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The link is built on the system manager and adapter alone, without MTBLEManager.
        return new MTOADMBLE(context, bm, bm.getAdapter());
    }

    @Test
    public void rssiWithoutALinkIsZero() {
        // With no connection, getRssi gives 0.
        assertEquals(0, link().getRssi(100));
    }

    @Test
    public void linkEnablesIndicationsAndHandsNotificationsToItsListener() {
        MTOADMBLE link = link();
        assertTrue(link.connect(MAC, 1000, 1));
        // The characteristic supports only indication, so setNotify must write
        // ENABLE_INDICATION_VALUE to the 0x2902 descriptor rather than the notification value.
        BluetoothGattCharacteristic indicateOnly = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        indicateOnly.addDescriptor(config);
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(indicateOnly);
        assertTrue(link.setNotify(indicateOnly, 1000));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, config.getValue());

        List<byte[]> heard = new ArrayList<>();
        link.setCallback(new MTOADMBLE.MBLECallBack() {
            @Override public void onGetMsg(BluetoothGattCharacteristic c) { }
            @Override public void onRecive(BluetoothGattCharacteristic c) { heard.add(c.getValue()); }
        });
        BluetoothGattCharacteristic data = link.getCharact(MTLongDatasMBLE.SERVICE_UUID, MTLongDatasMBLE.DATA_UUID);
        // Start 0xAA, command 0x06, check byte 0xFA (0x06 + 0xFA = 0x100) and end 0x55, the
        // framing that TransferprotocolHelp packs.
        data.setValue(new byte[] {(byte) 0xAA, 0x06, (byte) 0xFA, 0x55});
        assertTrue(link.sendData(data, 1000));
        // The ASCII version in the reply starts at offset 2.
        assertEquals("V4.1", new String(heard.get(0), 2, 4));
        link.disConnect();
    }
}
