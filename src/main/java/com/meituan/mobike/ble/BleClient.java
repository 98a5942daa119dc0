/*
 * Manages GATT connections from a single process-wide instance. connect(mac, ...) creates a Link,
 * the platform's callback object for that device, and keeps it in links by upper-case address; the
 * Link then discovers services, marks itself ready and reports through the GattCallback. write and
 * enableNotify look the Link up by the device's address, pick a characteristic and hand the work
 * to it, and every result reaches the caller's callback posted on the main thread. init must run
 * before either connect overload. The connect(BleDevice, ...) path tracks a single lastGatt apart
 * from links.
 */
package com.meituan.mobike.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.mobike.ble.callback.BleNotifyCallback;
import com.meituan.mobike.ble.callback.BleWriteCallback;
import com.meituan.mobike.ble.callback.GattCallback;
import com.meituan.mobike.ble.data.BleDevice;
import com.meituan.mobike.ble.exception.OtherException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Entry to the phone's Bluetooth: the adapter that scans run on, and GATT connections to the
 * devices they find. init must be given a context before the first connect.
 */
public class BleClient {

    /**
     * Holds the instance in a nested class, so it is created once, when getInstance first loads
     * that class.
     */
    private static class SingletonHolder {
        private static final BleClient INSTANCE = new BleClient();
    }

    public static BleClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Context context;
    private BluetoothGatt lastGatt;

    public void init(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to the caller's shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A device without Bluetooth has a null default adapter, which counts as not enabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Opens a GATT connection to the device; the callback hears onStart now and the connection's
     * events from the platform later.
     */
    public synchronized BluetoothGatt connect(BleDevice bleDevice, GattCallback callback) {
        if (context == null) {
            throw new IllegalStateException("BleClient.init(context) not called");
        }
        // onStart runs synchronously, before the connection attempt begins.
        callback.onStart();
        // The caller's callback is itself the platform's GATT callback here, so no Link is made
        // and the connection is not entered in links; isConnected, write and enableNotify do not
        // see it.
        lastGatt = bleDevice.getDevice().connectGatt(context, false, callback);
        return lastGatt;
    }

    /** Closes the connection opened last, if any. */
    public synchronized void disconnect() {
        // Only lastGatt is closed; connections opened through connect(String, ...) stay open.
        if (lastGatt != null) {
            lastGatt.disconnect();
            lastGatt.close();
            lastGatt = null;
        }
    }

    /**
     * The descriptor that enableNotify writes with ENABLE_NOTIFICATION_VALUE to turn notifications
     * on at the device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Packet size used when write splits data; for example, 45 bytes become packets of 20, 20 and
     * 5.
     */
    private static final int PACKET_SIZE = 20;

    /**
     * Every callback to the caller is posted here, so listeners always run on the main thread,
     * whatever thread the platform calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The open connections by upper-case address. */
    private final Map<String, Link> links = new HashMap<>();

    public Context getContext() {
        return context;
    }

    /** Asks the platform to switch Bluetooth on. */
    public void enableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public synchronized boolean isConnected(String mac) {
        // A null address is treated as not connected, and an entry only counts once its services
        // are discovered and ready is set.
        Link link = mac == null ? null : links.get(mac.toUpperCase());
        return link != null && link.ready;
    }

    /** The connected device with this address, or null. */
    public synchronized BleDevice getBleDevice(String mac) {
        // Both lookups run under the same lock, so the link found connected is the one whose
        // device is returned.
        return isConnected(mac) ? links.get(mac.toUpperCase()).device : null;
    }

    /**
     * Connects to the device with this address. It counts as connected once its services are
     * discovered; a connection that drops later is told as onGattStateChange(false, ...).
     */
    public synchronized void connect(String mac, GattCallback callback) {
        if (context == null) {
            throw new IllegalStateException("BleClient.init(context) not called");
        }
        // The device is built from the address rather than from a scan, so it carries rssi 0, no
        // scan record and timestamp 0; the address is upper-cased first.
        BleDevice device = new BleDevice(getBluetoothAdapter().getRemoteDevice(mac.toUpperCase()), 0, null, 0L);
        Link link = new Link(device, callback);
        // A second connect to the same address replaces the earlier Link, whose GATT is
        // disconnected and closed. If the earlier Link still hears a disconnect, the identity
        // check in onConnectionStateChange keeps it from removing the new entry.
        Link old = links.put(device.getMac().toUpperCase(), link);
        if (old != null && old.gatt != null) {
            old.gatt.disconnect();
            old.gatt.close();
        }
        callback.onStart();
        // connect holds the BleClient lock throughout, so a Link callback that takes that lock
        // waits until gatt has been assigned here.
        link.gatt = device.getDevice().connectGatt(context, false, link);
    }

    /**
     * Writes the bytes to the device's characteristic (the first writable one of any service when
     * the UUIDs are empty), in packets of 20 bytes when split. The platform takes one write at a
     * time, so each packet follows the last one's completion; onSuccess tells that all are written.
     */
    public synchronized void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data,
                                   boolean split, boolean sendNextWhenLastSuccess, BleWriteCallback callback) {
        Link link = links.get(device.getMac().toUpperCase());
        // With no Link for the address, the characteristic stays null and the call fails at once,
        // before onStart.
        BluetoothGattCharacteristic characteristic = link == null ? null
                : link.find(serviceUuid, characteristicUuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        if (characteristic == null) {
            callback.onFailure(new OtherException("no writable characteristic"));
            return;
        }
        callback.onStart();
        LinkedList<byte[]> packets = new LinkedList<>();
        // Without split the whole array is one packet. The max keeps the step positive; an empty
        // array yields no packets, and startWrite then reports success right away.
        int size = split ? PACKET_SIZE : Math.max(data.length, 1);
        for (int i = 0; i < data.length; i += size) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(i + size, data.length)));
        }
        // onStart has already been called at this point, so a write that startWrite rejects
        // reports onStart followed by onFailure.
        link.startWrite(characteristic, packets, data, callback);
    }

    /**
     * Turns on notifications of the device's characteristic (the first notifying one of any
     * service when the UUIDs are empty); each notification's bytes go to the callback.
     */
    public synchronized void enableNotify(BleDevice device, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Link link = links.get(device.getMac().toUpperCase());
        BluetoothGattCharacteristic characteristic = link == null ? null
                : link.find(serviceUuid, characteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Local notification delivery must be enabled first; if the platform refuses, the call
        // fails and the descriptor is not written.
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new OtherException("no notifying characteristic"));
            return;
        }
        // There is one notify callback per Link: a later enableNotify replaces it for every
        // characteristic of that device, because onCharacteristicChanged does not check which
        // characteristic changed.
        link.notifyCallback = callback;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // Without that descriptor, notifications are only enabled locally and the device is never
        // asked to send them.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.gatt.writeDescriptor(descriptor);
        }
    }

    /** Closes every connection. */
    public synchronized void release() {
        // Every Link is closed and links emptied under the lock, then the separately tracked
        // lastGatt is closed too.
        for (Link link : links.values()) {
            if (link.gatt != null) {
                link.gatt.disconnect();
                link.gatt.close();
            }
        }
        links.clear();
        disconnect();
    }

    /** One device's connection and what waits on it; the platform calls it on its own thread. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final GattCallback callback;
        BluetoothGatt gatt;
        /**
         * Set only in onServicesDiscovered and cleared on disconnect, both under the BleClient
         * lock that isConnected also takes.
         */
        boolean ready;
        BleNotifyCallback notifyCallback;
        /**
         * These four fields describe the write in flight; a non-null writeCallback is what marks
         * one as in progress.
         */
        private BluetoothGattCharacteristic writing;
        private LinkedList<byte[]> packets;
        private byte[] written;
        private BleWriteCallback writeCallback;

        Link(BleDevice device, GattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /**
         * An empty or null service UUID searches every service. A named characteristic is matched
         * by UUID alone, whatever its properties, while an unnamed one is the first with any of
         * the requested property bits. UUIDs are compared ignoring case.
         */
        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid, int properties) {
            // Before connectGatt has returned and set gatt, nothing can be found.
            if (gatt == null) {
                return null;
            }
            for (BluetoothGattService service : gatt.getServices()) {
                if (serviceUuid != null && !serviceUuid.isEmpty() && !service.getUuid().toString().equalsIgnoreCase(serviceUuid)) {
                    continue;
                }
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    boolean named = characteristicUuid != null && !characteristicUuid.isEmpty();
                    if (named ? characteristic.getUuid().toString().equalsIgnoreCase(characteristicUuid)
                            : (characteristic.getProperties() & properties) != 0) {
                        return characteristic;
                    }
                }
            }
            return null;
        }

        synchronized void startWrite(BluetoothGattCharacteristic characteristic, LinkedList<byte[]> packets, byte[] data, BleWriteCallback callback) {
            // A second write while one is pending fails at once through the main thread and leaves
            // the pending write untouched.
            if (writeCallback != null) {
                mainHandler.post(() -> callback.onFailure(new OtherException("write in progress")));
                return;
            }
            this.writing = characteristic;
            this.packets = packets;
            this.written = data;
            this.writeCallback = callback;
            // The first packet goes out here; the rest follow from onCharacteristicWrite, one per
            // successful completion.
            writeNext();
        }

        private synchronized void writeNext() {
            final BleWriteCallback callback = writeCallback;
            // An empty queue means every packet was acknowledged. Clearing writeCallback before
            // posting lets the next write start.
            if (packets.isEmpty()) {
                writeCallback = null;
                final byte[] data = written;
                mainHandler.post(() -> callback.onSuccess(data));
                return;
            }
            // The packet is removed before the attempt, so a refused packet is not retried.
            writing.setValue(packets.removeFirst());
            // false means the platform did not accept the write and no completion will come for
            // it, so the write ends here with a failure.
            if (!gatt.writeCharacteristic(writing)) {
                writeCallback = null;
                mainHandler.post(() -> callback.onFailure(new OtherException("write refused")));
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected is not yet usable: services are discovered first, and ready is set
                // only when that succeeds.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Captured before ready is cleared, so the event sent below can tell a dropped
                // connection from one that never finished setting up.
                final boolean wasReady = ready;
                synchronized (BleClient.this) {
                    ready = false;
                    // Removed only if the entry is still this Link, so a disconnect of a replaced
                    // connection cannot drop the newer one.
                    if (links.get(device.getMac().toUpperCase()) == this) {
                        links.remove(device.getMac().toUpperCase());
                    }
                }
                final BleWriteCallback pending;
                // Taking the pending write under the Link's lock keeps it from racing with
                // onCharacteristicWrite; the caller learns of it as a failure carrying the status.
                synchronized (this) {
                    pending = writeCallback;
                    writeCallback = null;
                }
                if (pending != null) {
                    mainHandler.post(() -> pending.onFailure(new OtherException("disconnected, status " + status)));
                }
                // The GATT is closed on every disconnect, so a Link is never reused; reconnecting
                // means calling connect again.
                gatt.close();
                mainHandler.post(() -> {
                    if (wasReady) {
                        callback.onGattStateChange(false, device, gatt, status);
                    } else {
                        callback.onConnectFailure(device, new OtherException("connect failed, status " + status));
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            // A failed discovery ends the connection. The resulting disconnect arrives with ready
            // still false and is reported as onConnectFailure.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                synchronized (BleClient.this) {
                    ready = true;
                }
                mainHandler.post(() -> callback.onConnectSuccess(device, gatt, status));
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (this) {
                // A completion with no write in flight, such as one after a refusal or a
                // disconnect already ended it, is ignored.
                if (writeCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeNext();
                    return;
                }
            }
            // A non-success status ends the whole write with a failure, and the remaining packets
            // are not sent.
            final BleWriteCallback failed = writeCallback;
            writeCallback = null;
            mainHandler.post(() -> failed.onFailure(new OtherException("write failed, status " + status)));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback notify = notifyCallback;
            // The value is read now rather than in the posted task, because the characteristic may
            // take another value before the main thread runs it; only the properties are read
            // later.
            final byte[] value = characteristic.getValue();
            if (notify != null && value != null) {
                mainHandler.post(() -> notify.onSuccess(BluetoothGatt.GATT_SUCCESS, characteristic.getProperties(), value));
            }
        }
    }
}
