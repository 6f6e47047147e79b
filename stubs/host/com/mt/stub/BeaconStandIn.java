/*
 * Stands in for the beacon device (tests only). It hooks Robolectric's Bluetooth shadows for one
 * MAC address: each GATT client that connects sees the beacon's service with the data and command
 * characteristics named by MTLongDatasMBLE, and the link comes up shortly after connectGatt, as a
 * real connection does. Pieces written to the data characteristic are joined into frames
 * (0xAA ... 0x55, 0xA5 escapes, last byte a check byte making the sum 0) and the commands of
 * MTBeacon4Protocol are answered with a frame sent back in 20-byte data notifications to every
 * connected client. A wrong password gets no answer.
 */
package com.mt.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import com.mt.blesdk.mble.MTLongDatasMBLE;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BeaconStandIn {

    public String pwd = "123456";
    public String version = "V4.1";
    public int sendhz = 1000;
    public int sendpower = 3;
    /** Developer mode byte of the last 0x10 command, or -1. */
    public int devlop = -1;
    /** Beacon slots by id: the 29-byte body of a 0x0E reply (check byte included). */
    public final Map<Integer, byte[]> slots = new HashMap<>();
    /** Every command body received, check byte included. */
    public final List<byte[]> received = new ArrayList<>();

    private final List<BluetoothGatt> links = new ArrayList<>();
    private final Map<BluetoothGatt, BluetoothGattCallback> apps = new HashMap<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private boolean inFrame;
    private boolean escaped;

    public BeaconStandIn(BluetoothAdapter adapter, String mac) {
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> attach(gatt, mac));
    }

    private void attach(BluetoothGatt gatt, String mac) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service =
                new BluetoothGattService(UUID.fromString(MTLongDatasMBLE.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : new String[] {MTLongDatasMBLE.DATA_UUID, MTLongDatasMBLE.CMD_UUID}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            link.allowCharacteristicNotification(c);
        }
        link.addDiscoverableService(service);
        BluetoothGattCallback app = link.getGattCallback();
        apps.put(gatt, app);
        links.add(gatt);
        // The device hears every write; the app still gets its write confirmations first.
        link.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                receive(c.getValue());
            }
        });
        // A real link comes up after connectGatt has returned.
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            link.notifyConnection(mac);
        }).start();
    }

    private void receive(byte[] bytes) {
        for (byte b : bytes) {
            if (escaped) {
                frame.write(b);
                escaped = false;
            } else if (b == (byte) 0xAA) {
                frame.reset();
                inFrame = true;
            } else if (!inFrame) {
                continue;
            } else if (b == (byte) 0xA5) {
                escaped = true;
            } else if (b == 0x55) {
                inFrame = false;
                answer(frame.toByteArray());
            } else {
                frame.write(b);
            }
        }
    }

    private void answer(byte[] cmd) {
        int sum = 0;
        for (byte b : cmd) sum += b;
        if ((sum & 0xff) != 0) return;
        received.add(cmd);
        switch (cmd[0]) {
            case 0x0D:
                if (pwd.equals(new String(cmd, 1, cmd.length - 2))) send(0x0D);
                break;
            case 0x09:
                send(0x09, sendhz / 100, sendpower);
                break;
            case 0x0A:
                sendhz = (cmd[1] & 0xff) * 100;
                sendpower = cmd[2];
                send(0x0A);
                break;
            case 0x0E:
                byte[] slot = slots.get(cmd[1] & 0xff);
                if (slot != null) sendBody(slot);
                break;
            case 0x0F:
                byte[] stored = cmd.clone();
                stored[0] = 0x0E;
                stored[28] += 0x0F - 0x0E;
                slots.put(cmd[1] & 0xff, stored);
                send(0x0F);
                break;
            case 0x10:
                devlop = cmd[1] & 0xff;
                send(0x10);
                break;
            case 0x06:
                byte[] v = version.getBytes();
                byte[] body = new byte[v.length + 2];
                body[0] = 0x06;
                System.arraycopy(v, 0, body, 1, v.length);
                sendBody(withCheck(body));
                break;
            default:
        }
    }

    private void send(int... values) {
        byte[] body = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) body[i] = (byte) values[i];
        sendBody(withCheck(body));
    }

    private static byte[] withCheck(byte[] body) {
        int sum = 0;
        for (int i = 0; i < body.length - 1; i++) sum += body[i];
        body[body.length - 1] = (byte) -sum;
        return body;
    }

    /** Frames the body and notifies it in 20-byte pieces on each connected client's data characteristic. */
    private void sendBody(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xAA);
        for (byte b : body) {
            if (b == (byte) 0xAA || b == (byte) 0xA5 || b == 0x55) out.write(0xA5);
            out.write(b);
        }
        out.write(0x55);
        byte[] framed = out.toByteArray();
        for (int start = 0; start < framed.length; start += 20) {
            byte[] piece = Arrays.copyOfRange(framed, start, Math.min(start + 20, framed.length));
            for (BluetoothGatt gatt : new ArrayList<>(links)) {
                if (!shadowOf(gatt).isConnected() || shadowOf(gatt).isClosed()) continue;
                BluetoothGattCharacteristic c = gatt.getService(UUID.fromString(MTLongDatasMBLE.SERVICE_UUID))
                        .getCharacteristic(UUID.fromString(MTLongDatasMBLE.DATA_UUID));
                c.setValue(piece);
                apps.get(gatt).onCharacteristicChanged(gatt, c);
            }
        }
    }
}
