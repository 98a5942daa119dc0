/*
 * The Builder collects a connector, an optional scanner and an event sender, and build fills each
 * missing one with the BleManager singleton or a new LogEventSender over an EventPointHub.
 * initialize keeps that Builder in one static field, and every other method reads through it, so
 * initialize must run before anything else. connect then sets up the connector. The connect, send
 * and subscribe methods only pass their arguments on to the connector. release closes the
 * connector and releases the scanner, but config itself stays set.
 */
package com.zallerex.blesdk;

import android.content.Context;

import com.meituan.zallerex.inter.DataCallback;
import com.meituan.zallerex.inter.TxBleApi;
import com.meituan.zallerex.inter.ValueCallback2;
import com.meituan.zallerex.inter.conn.ConnValueCallback;
import com.meituan.zallerex.inter.data.BleDeviceData;
import com.meituan.zallerex.inter.event.TxRecType;
import com.meituan.zallerex.inter.eventpoint.EventPointHub;
import com.meituan.zallerex.inter.eventpoint.LogEventSender;
import com.meituan.zallerex.inter.eventpoint.LogListener;
import com.meituan.zallerex.inter.scannear.ScanNearApi;
import com.zallerex.blesdk.impl.BleManager;

import java.util.Map;

/**
 * Static facade that forwards every call to the connector and scanner held by the first Builder
 * passed to initialize.
 */
public class BleSdk {


    /**
     * Only initialize assigns this, and nothing here clears it, so after release the same
     * connector and scanner are still reachable.
     */
    private static Builder config;

    /**
     * Only the first non-null Builder is kept and later calls are ignored; a Builder that skipped
     * build can leave connector null here.
     */
    public static void initialize(Builder builder){
        if (config == null){
            config = builder;
        }
    }

    public static LogEventSender getEventPoint(){
        return config.eventPoint;
    }

    /**
     * Only this entry point checks for initialization; the other methods throw
     * NullPointerException if initialize was never called.
     */
    public static void connect(Context context, boolean needAuth, DataCallback callback) {
        if (config == null){
            throw new IllegalArgumentException(" must first initialize() ");
        }
        config.connector.initialize(context, needAuth,callback);
    }

    public static void connectMac(String mac, DataCallback callback) {
        config.connector.connect(mac, callback);
    }

    public static void connectMacWithTimeout(String mac, int timeout, DataCallback callback) {
        config.connector.sendCommand(mac, timeout, callback);
    }

    public static void sendCommand(String cmd, ConnValueCallback callback){
        config.connector.subscribe(cmd, callback);
    }

    public static void subscribe(String mac, ValueCallback2<TxRecType> callback){
        config.connector.subscribe(mac, callback);
    }

    public static void subscribeTxRecordFiltered(String mac, String filter, ValueCallback2<TxRecType> callback){
        config.connector.listenTxRecWithKey(mac,filter,callback);
    }

    public static void unsubscribeTxRecordFiltered(String mac, String filter, ValueCallback2<TxRecType> callback){
        config.connector.stopListenTxRecWithKey(mac,filter,callback);
    }

    /**
     * Passes null as the mac to stopListenTxRec, so only the callback identifies what to remove.
     */
    public static void removeTxRecordListener(ValueCallback2<TxRecType> callback){
        config.connector.stopListenTxRec(null,callback);
    }

    /**
     * Reaches the event point through the LogEventSender's provider; this needs initialize first
     * because getEventPoint reads config directly.
     */
    public static void reportEvent(LogListener listener) {
        getEventPoint().getProvider().getEventPoint().addListener(listener);
    }

    /**
     * Returns null rather than an empty map when no scanner is held; a Builder that went through
     * build always has one.
     */
    public static Map<String, BleDeviceData> getScanResults(){
        return config.scanner == null ? null: config.scanner.getScanResults();
    }

    public static Map<String, String> getExtraInfo(){
        return config.scanner == null ? null: config.scanner.getExtraInfo();
    }

    /**
     * The connector is closed before the scanner is released, and no null check guards config or
     * connector here.
     */
    public static void release() {
        config.connector.close();
        if (config.scanner != null){
            config.scanner.release();
        }
    }


    /**
     * Stops the nearby scan and releases what it holds; does nothing before initialize or
     * without a scanner.
     */
    public static void stopScan() {
        if (config != null && config.scanner != null) {
            config.scanner.release();
        }
    }

    /**
     * Setters return the same Builder for chaining; any field left null is filled only when build
     * runs.
     */
    public static class Builder{
        private TxBleApi<?> connector;
        private ScanNearApi scanner;
        private LogEventSender eventPoint;

        public Builder setConnector(TxBleApi connector) {
            this.connector = connector;
            return this;
        }

        public Builder setScanner(ScanNearApi scanner) {
            this.scanner = scanner;
            return this;
        }

        public Builder setEventPoint(LogEventSender eventPoint) {
            this.eventPoint = eventPoint;
            return this;
        }

        /**
         * BleManager.getInstance() supplies both defaults, so one object can act as connector and
         * scanner; a custom connector alone still gets the BleManager scanner.
         */
        public Builder build(){
            if (connector == null){
                connector = BleManager.getInstance();
            }
            if (scanner == null){
                scanner = BleManager.getInstance();
            }
            if (eventPoint == null){
                eventPoint = new LogEventSender(new EventPointHub());
            }
            return this;
        }
    }
}
