/*
 * Static helpers for the SDK. They keep connection and authorization flags in static fields and
 * provide byte and hex conversion, MAC validation, command packet splitting and status frame
 * parsing. The flags are plain statics with no locking: setters write them, and isConnected,
 * getAuthPassed and the command precondition check read them. checkCommandPreconditions combines
 * the MAC check with readiness taken from BleManager and these flags. It reports failures to the
 * caller's listener.
 */
package com.zallerex.blesdk.common;

import android.util.Log;

import com.meituan.zallerex.inter.TimerCallback;
import com.meituan.zallerex.inter.TimerEvent;
import com.zallerex.blesdk.entity.BleStatusFrame;
import com.zallerex.blesdk.impl.BleManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleUtil {
    private static boolean ready;
    private static boolean authorized;

    public static boolean getReady(){
        return ready;
    }
    public static void setReady(boolean val){
        ready = val;
    }

    public static void setAuthorized(boolean val){
        authorized = val;
    }

    public enum connState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
    }

    public static connState getState() {
        return state;
    }

    public static void setState(connState connectState) {
        BleUtil.state = connectState;
    }

    public static boolean isConnected() {
        return state == connState.CONNECTED;
    }

    private static boolean authPassed;
    public static boolean getAuthPassed() {
        return authPassed;
    }
    public static void setAuthPassed(boolean authPassed) {
        BleUtil.authPassed = authPassed;
    }

    /**
     * Starts at NOT_CONNECTED, so isConnected is false until setState records CONNECTED.
     */
    private static connState state = connState.NOT_CONNECTED;

    /**
     * An interrupt ends the sleep early; it is logged and not rethrown, and the method returns
     * normally.
     */
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            BleLog.error("InterruptedException e = " + e.getMessage());
        }
    }

    /**
     * Null input gives an empty string; otherwise each byte becomes two uppercase digits plus a
     * space, e.g. {0x0A, 0xFF} gives "0A FF " with a trailing space.
     */
    public static String bytesToSpacedHex(byte[] data) {
        String ret = "";

        for (int i = 0; data != null && i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);

            if (hex.length() == 1) {
                hex = '0' + hex;
            }

            ret += hex.toUpperCase() + " ";
        }
        return ret;
    }

    public static boolean isValidMac(String macAddress) {
        if (macAddress == null) {
            return false;
        }

        // Each {2}+ is a possessive two-digit group, so with ^ and $ find matches only six
        // colon-separated pairs such as "aa:BB:01:23:45:67"; dashes or missing pairs fail.
        String regex = "^[a-fA-F0-9]{2}" + "+:[a-fA-F0-9]{2}" + "+:[a-fA-F0-9]{2}"
                + "+:[a-fA-F0-9]{2}" + "+:[a-fA-F0-9]{2}" + "+:[a-fA-F0-9]{2}$";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(macAddress);
        return matcher.find();
    }


    /**
     * Checks run in order: a null listener returns false with no callback, a bad MAC sends
     * ERROR_CONNECT_DEVICE, and not being ready sends ERROR_ENABLE_NOTIFY.
     */
    public static boolean checkCommandPreconditions(String macAddress, TimerCallback listener) {
        if (listener == null) {
            BleLog.error("bleBaseListener cannot be null!");
            return false;
        }

        if (!isValidMac(macAddress)){
            BleLog.error("INVALID_MAC_ADDR_MSG");
            listener.onTimer(TimerEvent.create(TimerEvent.ERROR_CONNECT_DEVICE));
            return false;
        }

        if (!isReadyForCommand()) {
            BleLog.error("NOT_READY_FOR_CMD_MSG");
            listener.onTimer(TimerEvent.create(TimerEvent.ERROR_ENABLE_NOTIFY));
            return false;
        }

        return true;
    }

    /**
     * When BleManager reports ready, both the connected state and authPassed are required;
     * otherwise being connected is enough.
     */
    private static boolean isReadyForCommand() {
        if (BleManager.getInstance().isReady()) {
            BleLog.debug("ZallerexBle.getInstance().needAuth() = " + BleManager.getInstance().isReady());
            return isConnected() && getAuthPassed();
        } else {
            BleLog.debug("isConnected() = " + isConnected());
            return isConnected();
        }
    }

    /**
     * Copies bytes 1 to 16 and skips byte 0, so input shorter than 17 bytes makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static byte[] extractPayload(byte[] encryptedData) {
        byte[] payload = new byte[16];
        System.arraycopy(encryptedData, 1, payload, 0, 16);

        return payload;
    }


    /**
     * Any failure, including null data, is caught and printed, and the empty string is returned.
     */
    public static String bytesToUtf8(byte[] data) {
        String text = "";
        try {
            text = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("LockInfo", "UnsupportedEncodingException e = " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Like bytesToSpacedHex but with no separators, e.g. {0x0A, 0xFF} gives "0AFF"; null input
     * throws NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Low byte first, e.g. 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToLeBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[3] = (byte) ((value >> 24) & 0xFF);

        return src;
    }

    /**
     * Only the low 16 bits survive, e.g. 0x12345 gives {0x45, 0x23}.
     */
    public static byte[] shortToLeBytes(int value) {
        byte[] src = new byte[2];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);

        return src;

    }

    /**
     * Byte i is shifted left by 8*i and added, e.g. {0x01, 0x02} gives 513; four 0xFF bytes
     * overflow into the sign bit and give -1.
     */
    public static int leBytesToInt(byte[] bytes) {
        int addr = 0;

        for (int i = 0; i < bytes.length; i++) {
            addr += (bytes[i] & 0xFF) << (8 * i);
        }

        return addr;
    }

    /**
     * The little-endian value of the bytes as decimal text, e.g. {0x10, 0x27} gives "10000".
     */
    public static String bytesToDecimal(byte[] bytes) {
        return String.valueOf(leBytesToInt(bytes));
    }

    /**
     * Returns only the two CRC bytes, low byte first, not the data with the CRC attached.
     */
    public static byte[] appendCrc(byte[] data) {
        char zcrc = Crc16.computeCrc(data, data.length);
        byte[] zcrcBuffer = shortToLeBytes((int) zcrc);
        Log.e("CRC", "result = " + (int) zcrc + ", crc = " + bytesToHex(zcrcBuffer) + ", data.length = " + data.length);

        return zcrcBuffer;
    }

    public static List<byte[]> splitPackets(String cmd) {
        List<byte[]> cmdImagePackets = new ArrayList<byte[]>();

        // each packet carries the packet count, its index and up to 18 characters of the command
        int subLen = 18;
        // A 40-character command gives ceil(40/18) = 3 packets, with prefixes "30", "31" and "32";
        // the last one carries 4 characters.
        int totalSize = (int) Math.ceil(cmd.length() / (double) subLen);

        BleLog.debug("data = " + cmd + ", number = " + totalSize);

        for (int index = 0, i = 0; index < cmd.length(); index += subLen, i++) {
            int end = Math.min(index + subLen, cmd.length());
            // The count and the index are written as decimal text, so from 10 packets on the
            // prefix grows beyond two characters; getBytes uses the platform default charset.
            byte[] payload = (String.valueOf(totalSize) + i + cmd.substring(index, end)).getBytes();
            BleLog.debug("data subText " + i + " = " + (String.valueOf(totalSize) + i + cmd.substring(index, end)));

            cmdImagePackets.add(payload);
        }

        return cmdImagePackets;
    }

    /**
     * Input of 28 bytes or fewer gives null. Otherwise byte 2 equal to 0x06 sets active. The
     * serial is bytes 5 to 10, cut at the first zero. typeCode is the hex of bytes 13 and 14,
     * level is byte 15, payloadId is the hex of bytes 17 to 22, and reserved is the hex of bytes
     * 23 to 27.
     */
    public static BleStatusFrame parseFrame(byte[] bytes){
        BleStatusFrame frame = new BleStatusFrame();
        if(bytes.length > 28){
            if (ByteParser.readUnsignedByte(bytes,2) == 0x06){
                frame.active = true;
            }

            frame.serial = ByteParser.readString(bytes,5,6);
            frame.typeCode = ByteParser.readHex(bytes,13,2);
            frame.level = ByteParser.readUnsignedByte(bytes,15);
            frame.payloadId = ByteParser.readHex(bytes,17,6);
            frame.reserved = ByteParser.readHex(bytes,23,5);
            return frame;
        }
        return null;
    }


    /**
     * Builds a new two-element list on each call, so callers may change it freely.
     */
    public static List<String> getPlaceholderIds(){
        List<String> ids = new ArrayList<>();
        ids.add("0000000000");
        ids.add("9999999999");
        return ids;
    }

}
