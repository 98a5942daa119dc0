// Stand-in for the bike lock: a Bluetooth LE device that advertises itself and answers the lock protocol.
package stubs.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A lock as the phone meets it over the air. It advertises a scan record that carries its MAC
 * address and bike id, offers the UART service (the phone writes on FEE0, the lock notifies on
 * FEE1), wakes up with a one-byte notification, the text "1", when the phone turns FEE1's
 * notifications on, and answers each command that the phone sends in packets ("count, index,
 * text") with its own reply in packets of the same form. It reaches the phone through
 * {@link #link}: the callback it returns stands between the GATT connection and the phone's
 * callback, so the lock hears the phone's writes and can notify it.
 */
public class LockDevice {
    public static final UUID UART_SERVICE = UUID.fromString("A000FAA0-0047-005A-0052-6D6F62696B65");
    public static final UUID UART_WRITE = UUID.fromString("A000FEE0-0047-005A-0052-6D6F62696B65");
    public static final UUID UART_NOTIFY = UUID.fromString("A000FEE1-0047-005A-0052-6D6F62696B65");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 18;

    private final String mac;
    private final String bikeId;
    private final TreeMap<Integer, String> packets = new TreeMap<>();
    private final List<String> commands = new ArrayList<>();
    private boolean locked = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    /**
     * @param mac    the lock's address, "AA:BB:CC:DD:EE:FF"
     * @param bikeId the bike id as ten hex digits
     */
    public LockDevice(String mac, String bikeId) {
        this.mac = mac;
        this.bikeId = bikeId;
    }

    public String getMac() {
        return mac;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * The commands the phone sent, each joined from its packets.
     */
    public List<String> getCommands() {
        return commands;
    }

    /**
     * Flags, then manufacturer data whose bytes 17 to 22 of the record hold the MAC address and
     * 23 to 27 the bike id.
     */
    public byte[] advertisement() {
        byte[] record = new byte[29];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 25;
        record[4] = (byte) 0xFF;
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            record[17 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        for (int i = 0; i < 5; i++) {
            record[23 + i] = (byte) Integer.parseInt(bikeId.substring(2 * i, 2 * i + 2), 16);
        }
        return record;
    }

    /**
     * The services the lock offers, new instances for each connection.
     */
    public List<BluetoothGattService> services() {
        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UART_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UART_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(notify);
        return Arrays.asList(uart);
    }

    /**
     * Joins the lock to a connection: the returned callback passes every event on to the phone's
     * callback, and hands the lock what the phone writes.
     */
    public BluetoothGattCallback link(BluetoothGatt gatt, final BluetoothGattCallback phone) {
        this.gatt = gatt;
        this.phone = phone;
        packets.clear();
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                // With a real write that expects a response, the lock would already hold the data
                // when the phone's onCharacteristicWrite fires; here the phone's callback runs
                // first, and the lock handles the packet and sends its reply notifications only
                // after that callback returns.
                phone.onCharacteristicWrite(g, c, status);
                if (UART_WRITE.equals(c.getUuid())) {
                    receive(value);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                phone.onCharacteristicChanged(g, c);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                phone.onDescriptorWrite(g, d, status);
                if (UART_NOTIFY.equals(d.getCharacteristic().getUuid())
                        && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifyPhone("1".getBytes(StandardCharsets.UTF_8));
                }
            }
        };
    }

    /**
     * One packet of a command: its first character is the packet count, the second its index.
     */
    private void receive(byte[] packet) {
        String text = new String(packet, StandardCharsets.UTF_8);
        if (text.length() < 2) {
            return;
        }
        int count = text.charAt(0) - '0';
        packets.put(text.charAt(1) - '0', text.substring(2));
        if (packets.size() < count) {
            return;
        }
        StringBuilder command = new StringBuilder();
        for (String part : packets.values()) {
            command.append(part);
        }
        packets.clear();
        commands.add(command.toString());
        locked = false;
        report(command.toString());
    }

    /**
     * The rider pushes the lock shut: the lock tells the phone, if it is still linked.
     */
    public void shut() {
        locked = true;
        report("");
    }

    /**
     * The lock's state record, which the phone passes on to the server.
     */
    private void report(String command) {
        answer(bikeId + "|" + commands.size() + "|" + (locked ? "LOCKED" : "UNLOCKED") + "|" + command);
    }

    private void answer(String reply) {
        int count = (reply.length() + CHUNK - 1) / CHUNK;
        for (int i = 0; i < count; i++) {
            String part = reply.substring(i * CHUNK, Math.min(reply.length(), (i + 1) * CHUNK));
            notifyPhone(("" + count + i + part).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void notifyPhone(byte[] value) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UART_SERVICE);
        if (service == null || phone == null) {
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(UART_NOTIFY);
        notify.setValue(value);
        // Unlike a real notification, which the Bluetooth stack delivers to the phone's callback
        // on its own thread, this calls onCharacteristicChanged directly on the thread that wrote
        // the packet, enabled notifications or called shut, before that call returns.
        phone.onCharacteristicChanged(gatt, notify);
    }
}
