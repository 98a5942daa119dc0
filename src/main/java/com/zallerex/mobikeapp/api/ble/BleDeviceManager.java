/*
 * Runs the BLE work for a shared manager: it finds a device by MAC, connects to it, writes a key
 * and collects the chunked reply that arrives by notification. connect and sendCommand return an
 * already-connected device at once. Otherwise they scan with one of two scanner libraries, chosen
 * by ExpFeatures, and report either the match or a SCAN timer event. subscribe enables
 * notifications, and ReceiveBuffer groups their chunks per key. sendDataWithTimeout writes the key
 * and then registers a receiver under the MAC. ReceiveBuffer handles either order: it parks an
 * early reply, or it holds an early receiver with an optional timeout.
 */
package com.zallerex.mobikeapp.api.ble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.mobike.ble.BleClient;
import com.meituan.mobike.ble.callback.BleMultiScanCallback;
import com.meituan.mobike.ble.callback.GattCallback;
import com.meituan.mobike.ble.callback.BleNotifyCallback;
import com.meituan.mobike.ble.callback.BleWriteCallback;
import com.meituan.mobike.ble.data.BleDevice;
import com.meituan.mobike.ble.exception.BleException;
import com.meituan.mobike.ble.scan.BleScanRuleConfig;
import com.meituan.zallerex.ble.utils.BleLog;
import com.meituan.zallerex.ble.utils.BleUtils;
import com.meituan.zallerex.inter.DataCallback;
import com.meituan.zallerex.inter.TimerCallback;
import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.TimerType;
import com.meituan.zallerex.inter.TxBleApi;
import com.meituan.zallerex.inter.ValueCallback2;
import com.meituan.zallerex.inter.conn.ConnValueCallback;
import com.meituan.zallerex.inter.data.BleDeviceData;
import com.meituan.zallerex.inter.event.TxRecType;
import com.meituan.zallerex.inter.eventpoint.EventPointHub;
import com.meituan.zallerex.inter.eventpoint.LogEntry;
import com.meituan.zallerex.inter.eventpoint.LogEventSender;
import com.meituan.zallerex.inter.scannear.ScanNearApi;
import com.zallerex.common.util.extensions.ContextExtensionsKt;
import com.zallerex.mobikeapp.event.SnifferData;
import com.zallerex.mobikeapp.event.SnifferReporter;
import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.scancenter.BleScanner;
import com.zallerex.scancenter.scan.callback.ScanResultCallback;
import com.zallerex.scancenter.scan.exception.BleScanException;
import com.zallerex.scancenter.scan.setting.ScanConfig;
import com.zallerex.scancenter.scan.setting.ScanSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleDeviceManager implements TxBleApi<BleDevice>, ScanNearApi {
   /**
    * Per-key scan statistics; getScanResults returns this live map, getExtraInfo summarizes it,
    * and release empties it.
    */
   private Map<String, BleDeviceData> dataMap = new HashMap<>();
   private LogEventSender eventLogger;
   /**
    * Holds chunk assembly, parked replies, waiting receivers and their timeouts for this manager.
    */
   private BleDeviceManager.ReceiveBuffer receiveBuffer;

   public BleDeviceManager() {
      EventPointHub eventPointHub = new EventPointHub();
      this.eventLogger = new LogEventSender(eventPointHub);
      this.receiveBuffer = new BleDeviceManager.ReceiveBuffer();
   }

   /**
    * Returns the lazily created holder instance; the constructor is public, so other instances can
    * exist beside it, each with its own buffer and logger.
    */
   public static BleDeviceManager getInstance() {
      return BleManagerHolder.instance;
   }

   /**
    * Logs FINISH_BLUETOOTH_DEVICE_NONE only for a null list, which only the old scanner path can
    * pass, since convertDevices builds a new list; STOP_BLUETOOTH_SCAN is logged in every case.
    */
   private void handleScanResult(List<BleDevice> devices) {
      if(devices == null) {
         this.getEventLogger().log(LogEntry.FINISH_BLUETOOTH_DEVICE_NONE);
      }

      this.getEventLogger().log(LogEntry.STOP_BLUETOOTH_SCAN);
   }

   /**
    * With Bluetooth on, logs BLUETOOTH_STATUS plus a failure entry if the scan did not start; with
    * Bluetooth off, logs BLUETOOTH_STATUS_FAILED; a started scan also logs
    * START_BLUETOOTH_SCAN_START.
    */
   private void logBluetoothStatus(boolean started) {
      if(BleClient.getInstance().isBlueEnable()) {
         this.getEventLogger().log(LogEntry.BLUETOOTH_STATUS);
         if(!started) {
            this.getEventLogger().log(LogEntry.FINISH_BLUETOOTH_DEVICE_FAILED);
         }
      } else {
         this.getEventLogger().log(LogEntry.BLUETOOTH_STATUS_FAILED);
      }

      if(started) {
         this.getEventLogger().log(LogEntry.START_BLUETOOTH_SCAN_START);
      }

   }

   // foundFlags[0]: any device seen, foundFlags[1]: a "zallerex" device seen
   private void logFoundDevice(BleDevice device, boolean[] foundFlags) {
      // The flags array belongs to one scan and is captured by its callback, so each first-found
      // entry is logged once per scan; a null device only sets the first flag.
      if(!foundFlags[0]) {
         foundFlags[0] = true;
         this.getEventLogger().log(LogEntry.SCAN_FOUND_FIRST_DEVICE);
      }

      if(!foundFlags[1] && device != null && "zallerex".equals(device.getName())) {
         foundFlags[1] = true;
         this.getEventLogger().log(LogEntry.SCAN_FOUND_FIRST_ZALLEREX_DEVICE);
      }
   }

   private void logGpsSwitch() {
      LocationManager locationManager = (LocationManager)BleClient.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
      // Skipped entirely when no LocationManager is available, so no sniffer event is sent.
      if(locationManager != null) {
         // bit 0: GPS provider enabled, bit 1: location service enabled
         int gpsEnabled = locationManager.isProviderEnabled("gps") ? 1 : 0;
         int locationEnabled = ContextExtensionsKt.isLocationEnable(BleClient.getInstance().getContext()) ? 2 : 0;
         // Example: GPS on and location on gives 1 | 2 = 3 and the label gpsSwitch_3; location on
         // with GPS off gives gpsSwitch_2.
         SnifferReporter.INSTANCE.reportSnifferData(new SnifferData("zallerex_scan_gps_switch", "new_scan_sdk", "gpsSwitch_" + (gpsEnabled | locationEnabled), "", ""));
      }

   }

   /**
    * Returns true for a well-formed MAC; otherwise it has already sent the callback a timer event
    * of the given type with 60001, so callers just stop.
    */
   private Boolean validateAddress(String mac, TimerType timerType, TimerCallback callback) {
      Boolean valid;
      if(BleUtils.isMacAddress(mac)) {
         valid = true;
      } else {
         callback.onTimer(new TimerEvent(timerType, 60001));
         valid = false;
      }

      return valid;
   }

   @Override
   public void release() {
      // Clears only the scan data map; the Bluetooth client, receive buffer and logger stay in
      // use.
      this.dataMap.clear();
   }

   @Override
   public void close() {
      // Clearing the buffer first also removes pending timeout messages, so no timeout fires after
      // the client is released.
      this.receiveBuffer.clearAll();
      BleClient.getInstance().release();
      this.eventLogger.clear();
   }

   @Override
   public void subscribe(String mac, ConnValueCallback<BleDevice> callback) {
      if(this.validateAddress(mac, TimerType.CONNECT, callback).booleanValue()) {
         // An existing connection is reused and reported without a new GATT connect.
         if(BleClient.getInstance().isConnected(mac)) {
            callback.onResult(BleClient.getInstance().getBleDevice(mac));
         } else {
            BleClient.getInstance().connect(mac, new GattCallback() {
               @Override
               public void onStart() {
               }

               @Override
               public void onConnectFailure(BleDevice device, BleException exception) {
                  BleDeviceManager.this.getEventLogger().log(LogEntry.FINISH_DISCOVER_SERVICE_FAILED);
                  BleDeviceManager.this.getEventLogger().log(LogEntry.FINISH_DISCOVER_SERVICE);
                  // A failed connect logs both discover-service entries and reports CONNECT with
                  // 60001, the same code as an invalid MAC.
                  callback.onTimer(new TimerEvent(TimerType.CONNECT, 60001));
               }

               @Override
               public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                  callback.onResult(device);
               }

               @Override
               public void onGattStateChange(boolean isActive, BleDevice device, BluetoothGatt gatt, int status) {
                  // Any GATT state change, active or not, reaches the caller as CONNECT with
                  // 90001.
                  callback.onTimer(new TimerEvent(TimerType.CONNECT, 90001));
               }
            });
         }
      }

   }

   @Override
   public void connect(String mac, DataCallback<BleDevice> callback) {
      // Delegates with a fixed scan timeout of 10000, passed to whichever scanner is chosen.
      this.sendCommand(mac, 10000, callback);
   }

   @Override
   public Map<String, BleDeviceData> getScanResults() {
      return this.dataMap;
   }

   @Override
   public Map<String, String> getExtraInfo() {
      // Builds a new map on each call; each value is count and length joined by a semicolon, so
      // count 3 and length 20 give "3;20".
      Set<String> keys = this.dataMap.keySet();
      Map<String, String> snapshot = new HashMap<>();
      for (String key : keys) {
         BleDeviceData data = this.dataMap.get(key);
         if(data != null) {
            snapshot.put(key, data.count + ";" + data.length);
         }
      }

      return snapshot;
   }

   public LogEventSender getEventLogger() {
      return this.eventLogger;
   }

   @Override
   public void initialize(Context context, boolean enableBluetooth, DataCallback callback) {
      // An Activity or other non-Application context is swapped for its application context before
      // BleClient keeps it.
      Context appContext = context;
      if(!(context instanceof Application)) {
         appContext = context.getApplicationContext();
      }

      BleClient.getInstance().init(appContext);
      if(enableBluetooth) {
         BleClient.getInstance().enableBluetooth();
      }

   }

   @Override
   public void subscribe(String mac, ValueCallback2<TxRecType> callback) {
      if(!this.validateAddress(mac, TimerType.RX, callback).booleanValue()) {
         return;
      }

      // A device unknown to BleClient reports 40001 with no timer type instead of enabling
      // notifications.
      BleDevice device = BleClient.getInstance().getBleDevice(mac);
      if(device != null) {
         this.sendData(device, callback);
      } else {
         callback.onTimer(new TimerEvent(40001));
      }
   }

   @Override
   public void listenTxRecWithKey(String mac, String key, ValueCallback2<TxRecType> callback) {
      BleDevice device = this.findDevice(mac, key, callback);
      // findDevice has already reported any failure, so a null device just ends the call.
      if(device != null) {
         // A zero timeout means the receiver waits until data arrives or the buffer is cleared.
         this.sendUnlockData(device, key, callback);
      }

   }

   @Override
   public void sendCommand(String mac, int timeout, DataCallback<BleDevice> callback) {
      // A connected device skips scanning and is delivered at once.
      if(BleClient.getInstance().isConnected(mac)) {
         callback.onData(BleClient.getInstance().getBleDevice(mac));
      } else if(ExpFeatures.Companion.isBleScan()) {
         BleLog.logError("scan  with new scan sdk ");
         this.scanWithNewSdk(mac, timeout, callback);
      } else {
         BleLog.logError("scan  with old scan sdk ");
         this.scanWithOldSdk(mac, timeout, callback);
      }

   }

   private void scanWithNewSdk(String mac, int timeout, DataCallback<BleDevice> callback) {
      // GPS and location switches are reported before each scan, on this path only.
      this.logGpsSwitch();
      ScanConfig.Builder configBuilder = new ScanConfig.Builder();
      configBuilder.setMac(mac).setTimeout(timeout);
      Context context = BleClient.getInstance().getContext();
      ScanSetting setting = new ScanSetting.Builder(configBuilder.build()).setTag("zallerex").build();
      // Shared by this scan's callbacks so that the first-device logs fire once.
      boolean[] foundFlags = {false, false};
      BleScanner.startScan(context, setting, new ScanResultCallback() {
         @Override
         public void onScanStateChanged(boolean started) {
            BleDeviceManager.this.logBluetoothStatus(started);
         }

         @Override
         public void onDeviceFound(com.zallerex.scancenter.scan.data.BleDevice device) {
            BleDeviceManager.this.logFoundDevice(BleDeviceManager.this.convertDevice(device), foundFlags);
         }

         @Override
         public void onError(Exception exception) {
            // A BleScanException reports its code in both the label and the detail, while any
            // other exception reports its message; either way the caller gets SCAN with 50001.
            if(exception instanceof BleScanException) {
               BleScanException scanException = (BleScanException)exception;
               SnifferReporter.INSTANCE.reportSnifferData(new SnifferData("zallerex_ble_scan", "new_scan_sdk",
                     "scan_failed_" + scanException.getCode(), "",
                     mac + " " + scanException.getCode() + exception.getMessage()));
            } else {
               SnifferReporter.INSTANCE.reportSnifferData(new SnifferData("zallerex_ble_scan", "new_scan_sdk", "scan_failed_" + exception.getMessage(), "",
                     mac + " " + exception.getMessage()));
            }

            callback.onTimer(new TimerEvent(TimerType.SCAN, 50001));
         }

         @Override
         public void onResults(List<com.zallerex.scancenter.scan.data.BleDevice> list) {
            List<BleDevice> devices = BleDeviceManager.this.convertDevices(list);
            BleDeviceManager.this.handleScanResult(devices);
            BleLog.logError("onScanFinished " + devices.size());
            // An empty result and a result without the target both end in SCAN with 50001.
            if(devices.isEmpty()) {
               callback.onTimer(new TimerEvent(TimerType.SCAN, 50001));
            } else {
               for (BleDevice device : devices) {
                  // MACs are compared ignoring case, so aa:bb:cc:dd:ee:ff matches
                  // AA:BB:CC:DD:EE:FF.
                  if(device.getMac().equalsIgnoreCase(mac)) {
                     callback.onData(device);
                     SnifferReporter.INSTANCE.reportSnifferDataSimple(new SnifferData("zallerex_ble_scan", "new_scan_sdk", "success", "", mac));
                     // Returning here skips the onFinish report, so that report is sent only when
                     // the target was not delivered.
                     return;
                  }
               }

               callback.onTimer(new TimerEvent(TimerType.SCAN, 50001));
            }

            SnifferReporter.INSTANCE.reportSnifferData(new SnifferData("zallerex_ble_scan", "new_scan_sdk", "onFinish", "", mac + " size  =" + list.size()));
         }
      });
   }

   private List<BleDevice> convertDevices(List<? extends com.zallerex.scancenter.scan.data.BleDevice> list) {
      ArrayList<BleDevice> devices = new ArrayList<>();
      for (com.zallerex.scancenter.scan.data.BleDevice device : list) {
         devices.add(this.convertDevice(device));
      }

      return devices;
   }

   /**
    * Rewraps a scan-center device as the BLE client's BleDevice, so both scanner paths hand the
    * same type to callbacks.
    */
   private BleDevice convertDevice(com.zallerex.scancenter.scan.data.BleDevice device) {
      return new BleDevice(device.getDevice(), device.getRssi(), device.getScanRecord(), device.getTimestampNanos());
   }

   private void scanWithOldSdk(String mac, int timeout, DataCallback<BleDevice> callback) {
      BleScanRuleConfig.Builder builder = new BleScanRuleConfig.Builder();
      builder.setAutoConnect(false).setDeviceMac(mac).setScanTimeOut(timeout);
      com.meituan.mobike.ble.scan.BleScanner bleManager = com.meituan.mobike.ble.scan.BleScanner.getInstance();
      BleScanRuleConfig config = builder.build();
      boolean[] foundFlags = {false, false};
      bleManager.startScan(config, new BleMultiScanCallback() {
         @Override
         public void onScanFinished(List<BleDevice> list) {
            BleDeviceManager.this.handleScanResult(list);
            BleLog.logError("onScanFinished " + BleDeviceManager.this.sizeOf(list));
            // A null list is possible on this path and is handled like an empty one.
            if(list != null && !list.isEmpty()) {
               for (BleDevice device : list) {
                  if(device.getMac().equalsIgnoreCase(mac)) {
                     callback.onData(device);
                     SnifferReporter.INSTANCE.reportSnifferDataSimple(new SnifferData("zallerex_ble_scan", "default_scan", "success", "", mac));
                     return;
                  }
               }

               callback.onTimer(new TimerEvent(TimerType.SCAN, 50001));
               // Here onFinish is reported only when devices were found but none matched; an empty
               // or null list sends no extra report.
               SnifferReporter.INSTANCE.reportSnifferData(new SnifferData("zallerex_ble_scan", "default_scan", "onFinish", "", mac + " size  =" + BleDeviceManager.this.sizeOf(list)));
            } else {
               callback.onTimer(new TimerEvent(TimerType.SCAN, 50001));
            }
         }

         @Override
         public void onScanStart(boolean started) {
            // A scan that fails to start reports SCAN with 50001 at once, and Bluetooth status is
            // still logged below.
            if(!started) {
               SnifferReporter.INSTANCE.reportSnifferData(new SnifferData("zallerex_ble_scan", "default_scan", "san_failed_onStart", "",
                     mac + " , isBlueEnable = " + BleClient.getInstance().isBlueEnable()));
               callback.onTimer(new TimerEvent(TimerType.SCAN, 50001));
            }

            BleDeviceManager.this.logBluetoothStatus(started);
         }

         @Override
         public void onDeviceFound(BleDevice device) {
            BleDeviceManager.this.logFoundDevice(device, foundFlags);
         }
      });
   }

   /**
    * Null-tolerant size, used when logging the old scanner's result list.
    */
   private int sizeOf(List list) {
      if(list == null) {
         return 0;
      }

      return list.size();
   }

   public void sendData(BleDevice device, ValueCallback2<TxRecType> callback) {
      // Enables notifications, passing empty service and characteristic UUID strings.
      this.writeChunked(device, "", "", callback);
   }

   public void sendUnlockData(BleDevice device, String key, ValueCallback2<TxRecType> callback) {
      this.sendDataWithTimeout(device, key, callback, 0L);
   }

   public void sendDataWithTimeout(final BleDevice device, final String key, final ValueCallback2<TxRecType> callback, final long timeoutSeconds) {
      // encodeChunks splits the key into packets before writing; the two boolean flags go straight
      // to BleClient.write.
      BleClient.getInstance().write(device, "", "", BleUtils.encodeChunks(key), true, true, new BleWriteCallback() {
         @Override
         public void onStart() {
         }

         @Override
         public void onSuccess(byte[] justWrite) {
            {
               // DATA_DELIVERED is sent before the receiver registers, so the caller learns the
               // write succeeded even if the reply later times out.
               callback.onResult(TxRecType.DATA_DELIVERED);
               // Registered under the device MAC; a reply already assembled from notifications is
               // delivered at once, otherwise the receiver waits up to timeoutSeconds.
               BleDeviceManager.this.receiveBuffer.registerReceiver(device.getMac() + "", timeoutSeconds, new BleDeviceManager.ReceiveCallback() {
                  @Override
                  public void onData(String data) {
                     BleLog.logError("reciveBtFullData = " + data);
                     callback.onResult(TxRecType.UPLOAD_DATA.setBtData(data));
                  }

                  @Override
                  public void onError(TimerEvent event) {
                     callback.onTimer(event);
                  }
               });
            }

         }

         @Override
         public void onFailure(BleException exception) {
            BleDeviceManager.this.getEventLogger().log(LogEntry.FINISH_SEND_UNLOCK_REQUEST_FAILED);
            // A failed write logs the request failure and reports RX with 100001; no receiver is
            // registered.
            callback.onTimer(new TimerEvent(TimerType.RX, 100001));
         }
      });
   }

   @Override
   public void stopListenTxRec(String key, ValueCallback2<TxRecType> callback) {
      // An empty key reports 60001 with no timer type and registers nothing.
      if(TextUtils.isEmpty(key)) {
         callback.onTimer(new TimerEvent(60001));
      } else {
         // Waits with no timeout under the given key, so it fires only for a reply delivered under
         // that exact key.
         this.receiveBuffer.registerReceiver(key + "", 0L, new BleDeviceManager.ReceiveCallback() {
            @Override
            public void onData(String data) {
               BleLog.logError("reciveBtFullData = " + data);
               callback.onResult(TxRecType.UPLOAD_DATA.setBtData(data));
            }

            @Override
            public void onError(TimerEvent event) {
               callback.onTimer(event);
            }
         });
      }
   }

   @Override
   public void stopListenTxRecWithKey(String mac, String key, ValueCallback2<TxRecType> callback) {
      BleDevice device = this.findDevice(mac, key, callback);
      if(device != null) {
         // Same write as listenTxRecWithKey, but with a 10 second reply timeout.
         this.sendDataWithTimeout(device, key, callback, 10L);
      }

   }

   private void writeChunked(final BleDevice device, String serviceUuid, String characteristicUuid, final ValueCallback2<TxRecType> callback) {
      // Chunks are grouped under the device MAC followed by the characteristic UUID argument.
      String chunkKey = device.getMac() + characteristicUuid;
      // Leftover chunks from an earlier session are dropped so that they cannot count toward the
      // new reply's expected total.
      this.receiveBuffer.removeChunks(chunkKey);
      BleClient.getInstance().enableNotify(device, serviceUuid, characteristicUuid, new BleNotifyCallback() {
         @Override
         public void onFailure(BleException exception) {
            // A failed notification setup discards the key's chunks and reports 80001.
            BleDeviceManager.this.receiveBuffer.removeChunks(chunkKey);
            callback.onTimer(new TimerEvent(80001));
         }

         @Override
         public void onSuccess(int ok, int characteristicStatus, byte[] data) {
            String text = new String(data, StandardCharsets.UTF_8);
            // A notification of just "1" is reported as AWAKE_LOCK and never buffered; anything
            // else is treated as a reply chunk.
            if(text.equals("1")) {
               callback.onResult(TxRecType.AWAKE_LOCK);
            } else {
               BleDeviceManager.this.receiveBuffer.appendChunk(chunkKey, data);
            }

         }

         public void onNotifySuccess() {
         }
      });
   }

   /**
    * Returns the client's device for a valid, known MAC; when it returns null it has already
    * reported RX 60001 for a bad MAC or 40001 for an unknown device.
    */
   private BleDevice findDevice(String mac, String key, ValueCallback2<TxRecType> callback) {
      if(!this.validateAddress(mac, TimerType.RX, callback).booleanValue()) {
         return null;
      }

      BleDevice device = BleClient.getInstance().getBleDevice(mac);
      if(device != null) {
         return device;
      }

      callback.onTimer(new TimerEvent(40001));
      return null;
   }

   /**
    * Class initialization creates the shared instance once, on the first getInstance call.
    */
   private static class BleManagerHolder {
      static final BleDeviceManager instance = new BleDeviceManager();

   }

   public interface ReceiveCallback {
      void onError(TimerEvent event);

      void onData(String data);
   }

   /**
    * Main-looper handler that fires reply timeouts for a ReceiveBuffer; its messages use what 113
    * with the interned key as obj.
    */
   static final class ReceiveTimeoutHandler extends Handler {
      int state = 1;
      BleDeviceManager.ReceiveBuffer buffer;

      public ReceiveTimeoutHandler(Looper looper, BleDeviceManager.ReceiveBuffer buffer) {
         super(looper);
         this.buffer = buffer;
      }

      @Override
      public void handleMessage(Message message) {
         if(message.what == 113) {
            String key = (String)message.obj;
            if(!TextUtils.isEmpty(key)) {
               // The callback is removed first, so a timeout that fires after the reply was
               // delivered finds nothing and does nothing.
               BleDeviceManager.ReceiveCallback callback = this.buffer.removeCallback(key);
               if(callback != null) {
                  this.buffer.removeChunks(key);
                  // Logged through the shared getInstance logger, not through the manager that
                  // owns this buffer.
                  BleDeviceManager.getInstance().getEventLogger().log(LogEntry.FINISH_SEND_UNLOCK_REQUEST_ACK_FAILED);
                  // Only a receiver still waiting gets this: its partial chunks are dropped and it
                  // receives 110001.
                  callback.onError(new TimerEvent(110001));
               }
            }
         }

      }
   }

   /**
    * Matches notification chunks to waiting receivers per key, whichever arrives first.
    */
   private static final class ReceiveBuffer {
      /**
       * Merged replies that arrived before any receiver; the next registration for that key takes
       * them out.
       */
      private HashMap<String, String> completeData = new HashMap<>();
      private BleDeviceManager.ReceiveTimeoutHandler handler;
      /**
       * At most one receiver per key; a later registration replaces an earlier one, and the
       * earlier one then hears nothing.
       */
      private HashMap<String, BleDeviceManager.ReceiveCallback> pendingCallbacks = new HashMap<>();
      /**
       * Chunks received so far for each key, in arrival order.
       */
      private HashMap<String, List<String>> partialChunks = new HashMap<>();

      public ReceiveBuffer() {
         this.handler = new BleDeviceManager.ReceiveTimeoutHandler(Looper.getMainLooper(), this);
      }

      public void appendChunk(String key, byte[] data) {
         List<String> chunks = this.partialChunks.get(key);
         if(chunks == null) {
            chunks = new ArrayList<>();
            this.partialChunks.put(key, chunks);
         }

         String chunk = new String(data, StandardCharsets.UTF_8);
         chunks.add(chunk);
         BleLog.logError("readNotify  data =  " + chunk);
         // The first character of each chunk is the expected total chunk count
         int expectedCount = chunk.charAt(0) - 48;
         // Checked after every append against the newest chunk's count; ordering and joining are
         // left to BleUtils.mergeSortedPackets.
         if(chunks.size() == expectedCount) {
            String merged = BleUtils.mergeSortedPackets(chunks);
            if(TextUtils.isEmpty(merged)) {
               // An empty merge delivers nothing and leaves the collected chunks in place.
               return;
            }

            this.deliverData(key, merged);
         }

      }

      public void clearAll() {
         // Removes every pending timeout message as well as all stored data and receivers.
         this.handler.removeCallbacksAndMessages(null);
         this.pendingCallbacks.clear();
         this.completeData.clear();
         this.partialChunks.clear();
      }

      /**
       * Synchronized like registerReceiver, so a reply and a registration for the same key do not
       * interleave.
       */
      public synchronized void deliverData(String key, String data) {
         BleDeviceManager.ReceiveCallback callback = this.pendingCallbacks.get(key);
         if(callback != null) {
            callback.onData(data);
            // The receiver is used once and removed; its timeout message stays queued and later
            // finds no callback.
            this.pendingCallbacks.remove(key);
         } else {
            // With no receiver yet the reply is parked, and a newer reply for the same key
            // overwrites it.
            this.completeData.put(key, data);
         }

      }

      public BleDeviceManager.ReceiveCallback removeCallback(String key) {
         return this.pendingCallbacks.remove(key);
      }

      public void removeChunks(String key) {
         this.partialChunks.remove(key);
      }

      public synchronized void registerReceiver(String key, long timeoutSeconds, BleDeviceManager.ReceiveCallback callback) {
         // Cancels any earlier timeout for this key; interning yields the same object stored as
         // obj, which removeMessages matches by identity.
         this.handler.removeMessages(113, key.intern());
         String data = this.completeData.get(key);
         // A parked reply is delivered at once and consumed, with no timeout scheduled.
         if(data != null) {
            BleLog.logError("reciveBtFullData  = " + data);
            callback.onData(data);
            this.completeData.remove(key);
         } else {
            // A timeout of zero or less schedules nothing, so the receiver waits indefinitely.
            if(timeoutSeconds > 0L) {
               Message message = this.handler.obtainMessage();
               message.what = 113;
               message.obj = key.intern();
               // Seconds become milliseconds, so 10 gives a 10000 ms delay.
               this.handler.sendMessageDelayed(message, timeoutSeconds * 1000L);
            }

            // Stored after any timeout is scheduled, so the timeout handler can find and remove it
            // by key.
            this.pendingCallbacks.put(key, callback);
         }

      }
   }
}
