/*
 * Serializes collected location records from a JSONArray into one compact little-endian binary
 * blob for upload. encode walks up to 400 JSON objects; for each it allocates a fresh fixed-size
 * buffer and writes the fields in a fixed order through the static byte converters. For the
 * trailing Bluetooth and device fields it uses the write helpers, which share the instance fields
 * buffer and offset. Each finished record is trimmed to offset, followed by an 8-byte CRC32 of its
 * content, and appended to the output, which is then trimmed to the bytes actually used. The
 * helpers only work while encode has a record buffer allocated, and because the cursor lives in
 * instance fields, two encode calls running at once on one instance would share one cursor.
 */
package com.sankuai.meituan.location.collector.provider;

import android.text.TextUtils;

import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sankuai.meituan.location.collector.utils.CollectorLog;

public class CollectorDataEncoder {
    /**
     * Working buffer for the record being encoded; replaced for each record in encode and set to
     * null once that record's bytes have been copied out.
     */
    private byte[] buffer;

    /**
     * Capacity in bytes of one record buffer, 5 * 1024 = 5120; encode also sizes its output as
     * this times the record count, so a record whose fields need more than 5120 bytes makes
     * System.arraycopy or an index write throw.
     */
    int recordSize = 5 * 1024;

    /**
     * Write cursor into buffer: the index of the next free byte, which is also the number of bytes
     * written so far for the current record; reset to 0 for each record.
     */
    private int offset;

    /**
     * Prefix for the CRC size log lines in encode.
     */
    private static String tag = "CollectorDataTran ";

    // little-endian
    private static byte[] longToBytes(long values) {
        // Byte i takes bits 8*i to 8*i+7, so the lowest byte comes first: 0x0102L gives 02 01 00
        // 00 00 00 00 00, and negative values keep their two's-complement high bytes, e.g. -1L
        // gives eight 0xFF bytes.
        byte[] buffer = new byte[8];
        for (int i = 0; i < buffer.length; i++) {
            int offset = (8 * i);
            buffer[i] = (byte) ((values >> offset) & 0xFF);
        }
        return buffer;
    }

    /**
     * Turns a colon-separated hex MAC such as aa:bb:cc:dd:ee:ff into six bytes 0xAA through 0xFF.
     * A string that does not split into exactly six parts becomes six zero bytes, and a part
     * longer than two characters keeps only its first two, so abc reads as 0xAB; a part that is
     * not valid hex, including an empty one, makes Integer.parseInt throw NumberFormatException to
     * the caller.
     */
    private static byte[] macToBytes(String mac) {
        String[] macAddressParts = mac.split(":");
        if (macAddressParts == null || macAddressParts.length != 6) {
            // set value 0 for error data when encode mac address to byte[]
            macAddressParts = new String[6];
            for (int j = 0; j < macAddressParts.length; j++) {
                macAddressParts[j] = "0";
            }
        }
        byte[] macAddressBytes = new byte[6];
        for (int i = 0; i < macAddressParts.length; i++) {
            if (macAddressParts[i].length() > 2) {
                macAddressParts[i] = macAddressParts[i].substring(0, 2);
            }
            // parseInt yields 0..255 for two hex digits and the cast keeps the low 8 bits, so ff
            // becomes the byte -1.
            macAddressBytes[i] = (byte) Integer.parseInt(macAddressParts[i], 16);
        }
        return macAddressBytes;
    }

    /**
     * Two-byte little-endian form; the short is widened to int with sign extension before
     * shifting, so -2 gives FE FF and 300 (0x012C) gives 2C 01.
     */
    private static byte[] shortToBytes(short value) {
        byte[] buffer = new byte[2];
        for (int i = 0; i < buffer.length; i++) {
            int offset = (8 * i);
            buffer[i] = (byte) ((value >> offset) & 0xFF);
        }
        return buffer;
    }

    /**
     * Four-byte little-endian form, lowest byte first: 0x12345678 gives 78 56 34 12.
     */
    private static byte[] intToBytes(int values) {
        byte[] buffer = new byte[4];
        for (int i = 0; i < buffer.length; i++) {
            int offset = (8 * i);
            buffer[i] = (byte) ((values >> offset) & 0xFF);
        }
        return buffer;
    }

    /**
     * The cgitype values encode accepts; the switch in encode writes GSM cells for 1 and CDMA
     * cells for 2.
     */
    private final static int[] CGI_TYPES = new int[]{1, 2};

    /**
     * Returns null for a null or empty array; otherwise the concatenation of one framed record per
     * JSON object, each laid out as the field sequence below followed by its CRC32. Missing keys
     * fall back to the opt defaults (0, empty string, false or the stated default), so absent
     * fields still write their slot, a zero length byte for strings. Several single-byte fields
     * pass through Byte.parseByte on their decimal text, which throws NumberFormatException for
     * values outside -128..127; where that happens outside a try block the exception leaves
     * encode.
     */
    public byte[] encode(JSONArray jsonRecord, CollectorDataBuilder mCollectorBuild) {
        if (jsonRecord == null || jsonRecord.length() == 0) {
            return null;
        }
        int recorldSize = jsonRecord.length();
        // At most the first 400 records are encoded; the rest of the array is not read by this
        // call.
        if (recorldSize > 400) {
            recorldSize = 400;
        }
        // Worst-case output, every record at full capacity: 400 records need 400 * 5120 =
        // 2,048,000 bytes. It is trimmed to effictiveLength at the end.
        byte[] baUploadReal = new byte[recordSize * recorldSize];
        int effictiveLength = 0;

        for (int i = 0; i < recorldSize; i++) {
            JSONObject jsonObject = jsonRecord.optJSONObject(i);
            // Each record starts in a fresh zeroed buffer with the cursor at 0, which is what the
            // write helpers rely on when they append the tail.
            this.buffer = new byte[recordSize];
            this.offset = 0;

            // Header: version byte, then gpstime and systime as 8-byte little-endian longs, 17
            // bytes in all.
            int protocolVer = jsonObject.optInt("ver");
            byte bAvp = Byte.parseByte(String.valueOf(protocolVer));
            buffer[offset++] = bAvp;

            long gpstime_msec = jsonObject.optLong("gpstime");
            byte[] baGpsTimemiSec = longToBytes(gpstime_msec);
            System.arraycopy(baGpsTimemiSec, 0, buffer, offset, baGpsTimemiSec.length);
            offset += baGpsTimemiSec.length;

            long systemTime_msec = jsonObject.optLong("systime");
            byte[] baSystemTimemiSec = longToBytes(systemTime_msec);
            System.arraycopy(baSystemTimemiSec, 0, buffer, offset, baSystemTimemiSec.length);
            offset += baSystemTimemiSec.length;

            // Length-prefixed strings follow one pattern: cut to a character limit, encode as
            // UTF-8, write the byte count as one byte, then the bytes. A 30-character limit always
            // fits the signed count byte, since 30 UTF-16 chars encode to at most 90 UTF-8 bytes.
            String im_locate_id = jsonObject.optString("imeimeid");
            if (im_locate_id.length() > 30) {
                im_locate_id = im_locate_id.substring(0, 30);
            }
            try {
                byte[] bytesIM = im_locate_id.getBytes("UTF-8");
                byte bImeiLenth = Byte.parseByte(String.valueOf(bytesIM.length));
                buffer[offset++] = bImeiLenth;
                System.arraycopy(bytesIM, 0, buffer, offset, bytesIM.length);
                offset += bytesIM.length;
            } catch (Exception e) {
                // If getBytes or parseByte throws, the length byte has not been written yet, so
                // this single 0 keeps every later field at its expected position.
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            String imsi = jsonObject.optString("imsi");
            if (imsi.length() > 30) {
                imsi = imsi.substring(0, 30);
            }

            try {
                byte[] bytesImsi = imsi.getBytes("UTF-8");
                byte bImsiLenth = Byte.parseByte(String.valueOf(bytesImsi.length));
                buffer[offset++] = bImsiLenth;
                System.arraycopy(bytesImsi, 0, buffer, offset, bytesImsi.length);
                offset += bytesImsi.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            // Optional MAC slot: flag 0 alone when the string is missing or empty, else flag 1 and
            // six MAC bytes, 7 bytes in total.
            String smackbssid = jsonObject.optString("smacbssid");
            if (TextUtils.isEmpty(smackbssid)) {
                buffer[offset++] = 0;
            } else {
                buffer[offset++] = 1;
                byte[] baSmackbssid = macToBytes(smackbssid);
                System.arraycopy(baSmackbssid, 0, buffer, offset, baSmackbssid.length);
                offset += baSmackbssid.length;
            }

            String uuid = jsonObject.optString("uuid");
            // The 100-character limit does not bound the byte count: 100 ASCII characters give 100
            // bytes and fit, but 50 three-byte characters give 150 bytes, so parseByte throws, the
            // catch writes a 0 length and the uuid is left out of the record.
            if (uuid.length() > 100) {
                uuid = uuid.substring(0, 100);
            }
            try {
                byte[] bytesuuid = uuid.getBytes("UTF-8");
                byte uuidLength = Byte.parseByte(String.valueOf(bytesuuid.length));
                buffer[offset++] = uuidLength;
                System.arraycopy(bytesuuid, 0, buffer, offset, bytesuuid.length);
                offset += bytesuuid.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            // API level as a 2-byte short; the cast keeps the low 16 bits of the JSON int.
            short apilevel = (short) jsonObject.optInt("apilevel");
            byte[] baApilevel = shortToBytes(apilevel);
            System.arraycopy(baApilevel, 0, buffer, offset, baApilevel.length);
            offset += baApilevel.length;

            String model = jsonObject.optString("model");
            if (model.length() > 30) {
                model = model.substring(0, 30);
            }
            try {
                byte[] bytesModel = model.getBytes("UTF-8");
                byte modelLength = Byte.parseByte(String.valueOf(bytesModel.length));
                buffer[offset++] = modelLength;
                System.arraycopy(bytesModel, 0, buffer, offset, bytesModel.length);
                offset += bytesModel.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            String appname = jsonObject.optString("appname");
            // Same 100-character rule as uuid, so a long name in multi-byte characters can also
            // end up as a lone 0 length.
            if (appname.length() > 100) {
                appname = appname.substring(0, 100);
            }
            try {
                byte[] bytes = appname.getBytes("UTF-8");
                byte appLength = Byte.parseByte(String.valueOf(bytes.length));
                buffer[offset++] = appLength;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            String appuid = jsonObject.optString("appuid");
            if (appuid.length() > 100) {
                appuid = appuid.substring(0, 100);
            }
            try {
                byte[] bytes = appuid.getBytes("UTF-8");
                byte appuidLength = Byte.parseByte(String.valueOf(bytes.length));
                buffer[offset++] = appuidLength;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            // A cgi array whose JSON text is under 10 characters, such as [] or [{}], is treated
            // as having no cells.
            JSONArray jsonArrayCgi = jsonObject.optJSONArray("cgi");
            int cgiLength = jsonArrayCgi.length();
            if (jsonArrayCgi.toString().length() < 10) {
                cgiLength = 0;
            }

            // Cell block: when there are cells and cgitype is accepted, a 5-byte header (count,
            // roaming, age, type, net type) precedes the cells; otherwise a single 0 byte is
            // written. Count, roaming, type and net type go through parseByte and must each fit in
            // a signed byte.
            if (cgiLength > 0) {
                int cgiRoaming = jsonObject.optInt("cgiroaming");
                int cgiCgiAge = jsonObject.optInt("cgiage");
                int cgiCgiType = jsonObject.optInt("cgitype");
                int cgiNetType = jsonObject.optInt("cginettype");
                boolean match = false;
                for (int key : CGI_TYPES) {
                    if (key == cgiCgiType) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    byte bCgiLength = Byte.parseByte(String.valueOf(cgiLength));
                    buffer[offset++] = bCgiLength;

                    byte bCgiRoaming = Byte.parseByte(String.valueOf(cgiRoaming));
                    buffer[offset++] = bCgiRoaming;
                    // Age outside 0..127 is written as 127, e.g. 300 and -5 both become 127.
                    if (cgiCgiAge < 0 || cgiCgiAge > 127) {
                        cgiCgiAge = 127;
                    }
                    byte bCgiAge = Byte.parseByte(String.valueOf(cgiCgiAge));
                    buffer[offset++] = bCgiAge;
                    byte bCgiType = Byte.parseByte(String.valueOf(cgiCgiType));
                    buffer[offset++] = bCgiType;
                    byte bCgiNetType = Byte.parseByte(String.valueOf(cgiNetType));
                    buffer[offset++] = bCgiNetType;
                } else {
                    buffer[offset++] = 0;
                    CollectorLog.log("cgitype error");
                    // Setting type 9 sends the switch to its default branch, so no cell entries
                    // follow the 0 byte.
                    cgiCgiType = 9;
                }

                switch (cgiCgiType) {
                    case 1:// gsm
                        // GSM entry: mcc, mnc and lac as 2-byte shorts, cid as a 4-byte int and
                        // the signal as one byte, 11 bytes per cell.
                        for (int j = 0; j < cgiLength; j++) {
                            JSONObject jsonObjectCgi = jsonArrayCgi.optJSONObject(j);
                            short cgiMcc = (short) jsonObjectCgi.optInt("mcc");
                            byte[] baCgiMcc = shortToBytes(cgiMcc);
                            System.arraycopy(baCgiMcc, 0, buffer, offset, baCgiMcc.length);
                            offset += baCgiMcc.length;

                            short cgiMnc = (short) jsonObjectCgi.optInt("mnc");
                            byte[] baCgiMnc = shortToBytes(cgiMnc);
                            System.arraycopy(baCgiMnc, 0, buffer, offset, baCgiMnc.length);
                            offset += baCgiMnc.length;

                            short cgiLac = (short) jsonObjectCgi.optInt("lac");
                            byte[] baCgiLac = shortToBytes(cgiLac);
                            System.arraycopy(baCgiLac, 0, buffer, offset, baCgiLac.length);
                            offset += baCgiLac.length;

                            int cgiCid = jsonObjectCgi.optInt("cid");
                            byte[] baCgiCid = intToBytes(cgiCid);
                            System.arraycopy(baCgiCid, 0, buffer, offset, baCgiCid.length);
                            offset += baCgiCid.length;

                            int cgiSig = jsonObjectCgi.optInt("cgisig");
                            byte bCgiSig = Byte.parseByte(String.valueOf(cgiSig));
                            buffer[offset++] = bCgiSig;
                        }
                        break;
                    case 2:// cdma
                        // CDMA entry: mcc, mnc, sid, nid and bid as 2-byte shorts, cdmalon and
                        // cdmalat as 4-byte ints, then one signal byte, 19 bytes per cell.
                        for (int j = 0; j < cgiLength; j++) {
                            JSONObject jsonObjectCgi = jsonArrayCgi.optJSONObject(j);
                            short cgiMcc = (short) jsonObjectCgi.optInt("mcc");
                            byte[] baCgiMcc = shortToBytes(cgiMcc);
                            System.arraycopy(baCgiMcc, 0, buffer, offset, baCgiMcc.length);
                            offset += baCgiMcc.length;

                            short cgiMnc = (short) jsonObjectCgi.optInt("mnc");
                            byte[] baCgiMnc = shortToBytes(cgiMnc);
                            System.arraycopy(baCgiMnc, 0, buffer, offset, baCgiMnc.length);
                            offset += baCgiMnc.length;

                            short cgiSid = (short) jsonObjectCgi.optInt("sid");
                            byte[] baCgiSid = shortToBytes(cgiSid);
                            System.arraycopy(baCgiSid, 0, buffer, offset, baCgiSid.length);
                            offset += baCgiSid.length;

                            short cgiNid = (short) jsonObjectCgi.optInt("nid");
                            byte[] baCgiNid = shortToBytes(cgiNid);
                            System.arraycopy(baCgiNid, 0, buffer, offset, baCgiNid.length);
                            offset += baCgiNid.length;

                            short cgiBid = (short) jsonObjectCgi.optInt("bid");
                            byte[] baCgiBid = shortToBytes(cgiBid);
                            System.arraycopy(baCgiBid, 0, buffer, offset, baCgiBid.length);
                            offset += baCgiBid.length;

                            int cgicdmalon = jsonObjectCgi.optInt("cdmalon");
                            byte[] baCgicdmalon = intToBytes(cgicdmalon);
                            System.arraycopy(baCgicdmalon, 0, buffer, offset, baCgicdmalon.length);
                            offset += baCgicdmalon.length;

                            int cgicdmalat = jsonObjectCgi.optInt("cdmalat");
                            byte[] baCgicdmalat = intToBytes(cgicdmalat);
                            System.arraycopy(baCgicdmalat, 0, buffer, offset, baCgicdmalat.length);
                            offset += baCgicdmalat.length;

                            int cgiSig = jsonObjectCgi.optInt("cgisig");
                            byte bCgiSig = Byte.parseByte(String.valueOf(cgiSig));
                            buffer[offset++] = bCgiSig;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                buffer[offset++] = 0;
            }

            // Second MAC slot: flag 0 alone, or flag 1, six MAC bytes and the mmacssid
            // length-prefixed. The ssid is read only when the MAC is present, and an empty ssid
            // writes just a 0 length.
            String mmacbssid = jsonObject.optString("mmacbssid");
            if (TextUtils.isEmpty(mmacbssid)) {
                buffer[offset++] = 0;
            } else {
                buffer[offset++] = 1;
                byte[] baMmacbssid = macToBytes(mmacbssid);
                System.arraycopy(baMmacbssid, 0, buffer, offset, baMmacbssid.length);
                offset += baMmacbssid.length;

                String mmacssid = jsonObject.optString("mmacssid");
                if (mmacssid.length() > 30) {
                    mmacssid = mmacssid.substring(0, 30);
                }

                try {
                    if (TextUtils.isEmpty(mmacssid)) {
                        buffer[offset++] = 0;
                    } else {
                        byte[] baMmacssid = mmacssid.getBytes("UTF-8");
                        byte mmacssidLength = Byte.parseByte(String.valueOf(baMmacssid.length));
                        buffer[offset++] = mmacssidLength;
                        System.arraycopy(baMmacssid, 0, buffer, offset, baMmacssid.length);
                        offset += baMmacssid.length;
                    }
                } catch (Exception e) {
                    buffer[offset++] = 0;
                    CollectorLog.logException(getClass(), e);
                }
            }

            // Same under-10-characters rule as the cell array. The count byte is taken from the
            // array, not from the wifinum key; a mismatch between them is only logged.
            JSONArray jsonArrayWifi = jsonObject.optJSONArray("wifi");
            int wifiNum = jsonArrayWifi.length();
            if (jsonArrayWifi.toString().length() < 10) {
                wifiNum = 0;
            }

            byte bWifiNum = Byte.parseByte(String.valueOf(wifiNum));
            buffer[offset++] = bWifiNum;
            if (wifiNum != jsonObject.optInt("wifinum")) {
                CollectorLog.log("wifinum error");
            }

            if (wifiNum > 0) {
                // wifiage defaults to 127 when absent and is written only when at least one entry
                // follows.
                int wifiWifiAge = jsonObject.optInt("wifiage", 127);
                byte bWifiAge = Byte.parseByte(String.valueOf(wifiWifiAge));
                buffer[offset++] = bWifiAge;
                // Per access point: 6 MAC bytes, length-prefixed ssid, signal byte, 4-byte
                // frequency, encrypt flag, sub-age byte and length-prefixed encryption type, which
                // is 15 fixed bytes plus the two strings' contents.
                for (int ii = 0; ii < wifiNum; ii++) {
                    JSONObject jsonObjectWifi = jsonArrayWifi.optJSONObject(ii);
                    String bssidWifi = jsonObjectWifi.optString("bssid");
                    byte[] baBssidWifi = macToBytes(bssidWifi);
                    System.arraycopy(baBssidWifi, 0, buffer, offset, baBssidWifi.length);
                    offset += baBssidWifi.length;

                    String s = jsonObjectWifi.optString("ssid");
                    if (s.length() > 30) {
                        s = s.substring(0, 30);
                    }

                    try {
                        byte[] bytes = s.getBytes("UTF-8");
                        byte bytesLength = Byte.parseByte(String.valueOf(bytes.length));
                        buffer[offset++] = bytesLength;
                        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                        offset += bytes.length;
                    } catch (Exception e) {
                        buffer[offset++] = 0;
                        CollectorLog.logException(getClass(), e);
                    }
                    int wifiSig = jsonObjectWifi.optInt("wifisig");
                    // A signal outside the signed-byte range is written as 0 rather than clamped,
                    // e.g. -200 becomes 0.
                    if (wifiSig > 127 || wifiSig < -128) {
                        wifiSig = 0;
                    }
                    byte bWifiSig = Byte.parseByte(String.valueOf(wifiSig));
                    buffer[offset++] = bWifiSig;

                    int wififrequency = jsonObjectWifi.optInt("wififrequency");
                    wififrequency = wififrequency > Integer.MAX_VALUE ? Integer.MAX_VALUE : wififrequency;
                    wififrequency = wififrequency < Integer.MIN_VALUE ? Integer.MIN_VALUE : wififrequency;
                    byte[] baWififrequency = intToBytes(wififrequency);
                    System.arraycopy(baWififrequency, 0, buffer, offset, baWififrequency.length);
                    offset += baWififrequency.length;

                    boolean wifiencrypt = jsonObjectWifi.optBoolean("wifiencrypt");
                    byte bWifiencrypt = Byte.parseByte(String.valueOf(wifiencrypt ? 1 : 0));
                    buffer[offset++] = bWifiencrypt;

                    // A cast rather than parseByte, so out-of-range values wrap instead of
                    // throwing: 200 becomes -56.
                    byte bWifisubage = (byte) jsonObjectWifi.optInt("wifisubage");
                    buffer[offset++] = bWifisubage;

                    String wifiencrypttype = jsonObjectWifi.optString("wifiencrypttype");
                    if (wifiencrypttype.length() > 100) {
                        wifiencrypttype = wifiencrypttype.substring(0, 100);
                    }

                    try {
                        byte[] baWifiencrypttype = wifiencrypttype.getBytes("UTF-8");
                        byte wifiencrypttypeLength = Byte.parseByte(String.valueOf(baWifiencrypttype.length));
                        buffer[offset++] = wifiencrypttypeLength;
                        System.arraycopy(baWifiencrypttype, 0, buffer, offset, baWifiencrypttype.length);
                        offset += baWifiencrypttype.length;
                    } catch (Exception e) {
                        buffer[offset++] = 0;
                        CollectorLog.logException(getClass(), e);
                    }
                }
            }

            // GPS block: flag 0 alone when hasgps is false or absent; otherwise flag 1 and 32
            // bytes of fix data.
            boolean hasGps = jsonObject.optBoolean("hasgps", false);
            if (hasGps) {
                buffer[offset++] = 1;
                // ismock defaults to true, so a record without the key is marked as mock.
                boolean isMock = jsonObject.optBoolean("ismock", true);
                byte bIsMock = Byte.parseByte(String.valueOf(isMock ? 1 : 0));
                buffer[offset++] = bIsMock;

                int gpsAge = jsonObject.optInt("gpsage", 127);
                // Only the upper end is capped; a negative age reaches parseByte unchanged and
                // must be at least -128.
                if (gpsAge > 127) {
                    gpsAge = 127;
                }
                byte bGpsAge = Byte.parseByte(String.valueOf(gpsAge));
                buffer[offset++] = bGpsAge;

                int gpslon = jsonObject.optInt("gpslon");
                byte[] baGpslon = intToBytes(gpslon);
                System.arraycopy(baGpslon, 0, buffer, offset, baGpslon.length);
                offset += baGpslon.length;

                int gpslat = jsonObject.optInt("gpslat");
                byte[] baGpslat = intToBytes(gpslat);
                System.arraycopy(baGpslat, 0, buffer, offset, baGpslat.length);
                offset += baGpslat.length;

                short altitude = (short) jsonObject.optInt("altitude");
                byte[] baAltitude = shortToBytes(altitude);
                System.arraycopy(baAltitude, 0, buffer, offset, baAltitude.length);
                offset += baAltitude.length;

                short accu = (short) jsonObject.optInt("accu");
                // A negative accuracy after the short cast is written as 127; e.g. 40000 casts to
                // -25536 and also becomes 127.
                if (accu < 0) {
                    accu = 127;
                }
                byte[] baAccu = shortToBytes(accu);
                System.arraycopy(baAccu, 0, buffer, offset, baAccu.length);
                offset += baAccu.length;

                int speed = jsonObject.optInt("speed");
                if (speed < 0 || speed > 127) {
                    speed = 127;
                }
                byte bSpeed = Byte.parseByte(String.valueOf(speed));
                buffer[offset++] = bSpeed;

                short bearing = (short) jsonObject.optInt("bearing");
                byte[] baBearing = shortToBytes(bearing);
                System.arraycopy(baBearing, 0, buffer, offset, baBearing.length);
                offset += baBearing.length;

                int hdop = jsonObject.optInt("hdop");
                byte[] baHdop = intToBytes(hdop);
                System.arraycopy(baHdop, 0, buffer, offset, baHdop.length);
                offset += baHdop.length;

                int pdop = jsonObject.optInt("pdop");
                byte[] baPdop = intToBytes(pdop);
                System.arraycopy(baPdop, 0, buffer, offset, baPdop.length);
                offset += baPdop.length;

                int vdop = jsonObject.optInt("vdop");
                byte[] baVdop = intToBytes(vdop);
                System.arraycopy(baVdop, 0, buffer, offset, baVdop.length);
                offset += baVdop.length;

                int gpsstatus = jsonObject.optInt("gpsstatus");
                // Status, satellite count and used-in-fix count each become 0 when outside the
                // signed-byte range.
                if (gpsstatus > 127 || gpsstatus < -128) {
                    gpsstatus = 0;
                }
                byte bGpsstatus = Byte.parseByte(String.valueOf(gpsstatus));
                buffer[offset++] = bGpsstatus;

                int satenum = jsonObject.optInt("satenum");
                if (satenum > 127 || satenum < -128) {
                    satenum = 0;
                }
                byte bSatenum = Byte.parseByte(String.valueOf(satenum));
                buffer[offset++] = bSatenum;

                int usedinfixnum = jsonObject.optInt("usedinfixnum");
                if (usedinfixnum > 127 || usedinfixnum < -128) {
                    usedinfixnum = 0;
                }
                byte bUsedinfixnum = Byte.parseByte(String.valueOf(usedinfixnum));
                buffer[offset++] = bUsedinfixnum;

            } else {
                buffer[offset++] = 0;
            }

            // Boolean flags take one byte each, 1 for true and 0 for false or absent.
            boolean isVpn = jsonObject.optBoolean("isvpn", false);
            byte bIsvpn = Byte.parseByte(String.valueOf(isVpn ? 1 : 0));
            buffer[offset++] = bIsvpn;

            int netType = jsonObject.optInt("nettype");
            byte bNetType = Byte.parseByte(String.valueOf(netType));
            buffer[offset++] = bNetType;

            // brand, screenparam, os_language and devicename all use the 30-character limit, so
            // their counts always fit in the length byte.
            String brand = jsonObject.optString("brand");
            if (brand.length() > 30) {
                brand = brand.substring(0, 30);
            }
            try {
                byte[] bytes = brand.getBytes("UTF-8");
                byte brandLength = Byte.parseByte(String.valueOf(bytes.length));
                buffer[offset++] = brandLength;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            boolean isRooted = jsonObject.optBoolean("isrooted", false);
            byte bisRooted = Byte.parseByte(String.valueOf(isRooted ? 1 : 0));
            buffer[offset++] = bisRooted;

            String screenparam = jsonObject.optString("screenparam");
            if (screenparam.length() > 30) {
                screenparam = screenparam.substring(0, 30);
            }

            try {
                byte[] bytes = screenparam.getBytes("UTF-8");
                byte screenparamLength = Byte.parseByte(String.valueOf(bytes.length));
                buffer[offset++] = screenparamLength;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            String osLanguage = jsonObject.optString("os_language");
            if (osLanguage.length() > 30) {
                osLanguage = osLanguage.substring(0, 30);
            }
            try {
                byte[] bytes = osLanguage.getBytes("UTF-8");
                byte osLanguageLength = Byte.parseByte(String.valueOf(bytes.length));
                buffer[offset++] = osLanguageLength;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            String deviceName = jsonObject.optString("devicename");
            if (deviceName.length() > 30) {
                deviceName = deviceName.substring(0, 30);
            }
            try {
                byte[] bytes = deviceName.getBytes("UTF-8");
                byte osLanguageLength = Byte.parseByte(String.valueOf(bytes.length));
                buffer[offset++] = osLanguageLength;
                System.arraycopy(bytes, 0, buffer, offset, bytes.length);
                offset += bytes.length;
            } catch (Exception e) {
                buffer[offset++] = 0;
                CollectorLog.logException(getClass(), e);
            }

            // Device start time is always written, as an 8-byte little-endian long.
            long mDeviceStartTime = jsonObject.optLong("devicestartedtime");
            byte[] baDeviceStartTime = longToBytes(mDeviceStartTime);
            System.arraycopy(baDeviceStartTime, 0, buffer, offset, baDeviceStartTime.length);
            offset += baDeviceStartTime.length;

            // The flag byte is written as given, but only the value 1 adds the 37-byte sensor
            // block: two 4-byte positions, an 8-byte time, a 2-byte altitude, the magnetic
            // accuracy byte, three 4-byte magnetic axes, screen and position bytes, and a 4-byte
            // step count.
            int hasSensorData = jsonObject.optInt("hassensordata");
            byte bhasSensorData = Byte.parseByte(String.valueOf(hasSensorData));
            buffer[offset++] = bhasSensorData;
            if (hasSensorData == 1) {
                int sensor_gps_x = jsonObject.optInt("sensor_gpsx");
                byte[] bsensor_gps_x = intToBytes(sensor_gps_x);
                System.arraycopy(bsensor_gps_x, 0, buffer, offset, bsensor_gps_x.length);
                offset += bsensor_gps_x.length;

                int sensor_gps_y = jsonObject.optInt("sensor_gpsy");
                byte[] bsensor_gps_y = intToBytes(sensor_gps_y);
                System.arraycopy(bsensor_gps_y, 0, buffer, offset, bsensor_gps_y.length);
                offset += bsensor_gps_y.length;

                long gpstime = jsonObject.optLong("sensor_gpstime");
                byte[] baGpstime = longToBytes(gpstime);
                System.arraycopy(baGpstime, 0, buffer, offset, baGpstime.length);
                offset += baGpstime.length;

                short altitude = (short) jsonObject.optInt("sensor_gpsaltitude");
                byte[] baAltitude = shortToBytes(altitude);
                System.arraycopy(baAltitude, 0, buffer, offset, baAltitude.length);
                offset += baAltitude.length;

                int asensor_Magnetic_accu = jsonObject.optInt("sensor_magnetic_accu");
                byte bsensor_Magnetic_accu = Byte.parseByte(String.valueOf(asensor_Magnetic_accu));
                buffer[offset++] = bsensor_Magnetic_accu;

                int sensor_Magneticx = jsonObject.optInt("sensor_magnetic_x");
                byte[] bsensor_Magneticx = intToBytes(sensor_Magneticx);
                System.arraycopy(bsensor_Magneticx, 0, buffer, offset, bsensor_Magneticx.length);
                offset += bsensor_Magneticx.length;

                int sensor_Magnetic_y = jsonObject.optInt("sensor_magnetic_y");
                byte[] bsensor_Magnetic_y = intToBytes(sensor_Magnetic_y);
                System.arraycopy(bsensor_Magnetic_y, 0, buffer, offset, bsensor_Magnetic_y.length);
                offset += bsensor_Magnetic_y.length;

                int sensor_Magnetic_z = jsonObject.optInt("sensor_magnetic_z");
                byte[] bsensor_Magnetic_z = intToBytes(sensor_Magnetic_z);
                System.arraycopy(bsensor_Magnetic_z, 0, buffer, offset, bsensor_Magnetic_z.length);
                offset += bsensor_Magnetic_z.length;

                int sensor_screen_on = jsonObject.optInt("sensor_screen_on");
                byte bsensor_Magnetic_on = Byte.parseByte(String.valueOf(sensor_screen_on));
                buffer[offset++] = bsensor_Magnetic_on;

                int sensor_pos = jsonObject.optInt("sensor_pos");
                byte bsensor_pos = Byte.parseByte(String.valueOf(sensor_pos));
                buffer[offset++] = bsensor_pos;

                int sensor_step_count = jsonObject.optInt("sensor_step_count");
                byte[] bsensor_step_count = intToBytes(sensor_step_count);
                System.arraycopy(bsensor_step_count, 0, buffer, offset, bsensor_step_count.length);
                offset += bsensor_step_count.length;

            }

            {
                // Tail written through the helpers, which append to the same buffer at the shared
                // offset: the Bluetooth list, the builder's gpsModelValue as 4 bytes and the
                // charge flag as 1 byte. These come from mCollectorBuild, not from the JSON
                // record, so every record in one call gets the same tail.
                CollectorLog.log("before appendBluetooths" + offset);
                appendBluetooths(mCollectorBuild);
                CollectorLog.log("after appendBluetooths" + offset);

                int gpsModelValue = mCollectorBuild.gpsModelValue;
                writeInt(gpsModelValue);

                byte chargeInfo = (byte) (mCollectorBuild.isCharge ? 1 : 0);
                writeByte(chargeInfo);
            }

            // Content is copied out at exactly offset bytes, dropping the unused end of the
            // 5120-byte buffer.
            byte[] baContentWithoutCrc32 = new byte[offset];
            System.arraycopy(buffer, 0, baContentWithoutCrc32, 0, offset);
            buffer = null;

            // The CRC32 covers only the content bytes. Its value lies in 0..2^32-1, so through
            // longToBytes it fills the low 4 of 8 bytes and the upper 4 are always zero.
            CRC32 checksum = new CRC32();
            checksum.update(baContentWithoutCrc32);
            long checkValue = checksum.getValue();
            byte[] baCrc32 = longToBytes(checkValue);
            byte[] baContentAndCrc32 = new byte[offset + baCrc32.length];
            System.arraycopy(baContentWithoutCrc32, 0, baContentAndCrc32, 0, offset);
            System.arraycopy(baCrc32, 0, baContentAndCrc32, offset, baCrc32.length);
            CollectorLog.log(tag + "after baContentWithoutCrc32" + baContentWithoutCrc32.length);
            CollectorLog.log(tag + "after baCrc32" + baCrc32.length);

            // offset now equals the framed record length, content plus 8. It advances
            // effictiveLength by exactly the bytes just copied, so the next record starts right
            // after this one.
            offset += baCrc32.length;
            System.arraycopy(baContentAndCrc32, 0, baUploadReal, effictiveLength, baContentAndCrc32.length);
            effictiveLength += offset;
        }
        // Trims the worst-case buffer to the bytes actually written; e.g. two records of 150 and
        // 200 framed bytes return 350 bytes.
        byte[] baUploadRealConpact = new byte[effictiveLength];
        CollectorLog.log("after baUploadReal" + baUploadRealConpact.length);
        System.arraycopy(baUploadReal, 0, baUploadRealConpact, 0, effictiveLength);
        return baUploadRealConpact;
    }

    /**
     * Writes the list size as one byte, a cast, so 300 would wrap to 44. A null list is written as
     * count 0 with nothing after it. Each entry is then written by kind: bletype 0 iBeacon
     * entries, and bletype 1 service entries with subtype 1 (classic) or 2 and 3. An entry
     * matching none of these writes no bytes after the count.
     */
    private void appendBluetooths(CollectorDataBuilder mCollectorBuild) {

        CollectorLog.log("appendBluetooths");
        List<BleInfo> bles = mCollectorBuild.bles;
        int blesSize = bles == null ? 0 : bles.size();
        writeByte((byte) blesSize);
        if (blesSize == 0) {
            return;
        }

        for (BleInfo ble : bles) {

            // Both the bletype value and the runtime class must match before the entry is cast and
            // written.
            if (ble.bletype == 0 && ble instanceof BleInfo.BleIBeaconInfo) {
                BleInfo.BleIBeaconInfo beacon = (BleInfo.BleIBeaconInfo) ble;
                appendBeacon(beacon);

            } else if (ble.bletype == 1
                    && ble instanceof BleInfo.BleServiceInfo) {
                BleInfo.BleServiceInfo beacon = (BleInfo.BleServiceInfo) ble;
                if (beacon.blesubtype == 1) {
                    appendClassicBluetooth((BleInfo.BleServiceInfo) ble);
                } else if (beacon.blesubtype == 2
                        || beacon.blesubtype == 3) {
                    // Subtypes 2 and 3 are cast to BleServiceInfoLite and share one layout.
                    appendBle((BleInfo.BleServiceInfoLite) ble);
                }

            }

        }
    }

    /**
     * iBeacon entry: type byte, the uuid cut to 127 characters and length-prefixed, major and
     * minor as 4-byte ints, rssi and txpower bytes, age as a 4-byte int, then the MAC.
     */
    private void appendBeacon(BleInfo.BleIBeaconInfo beacon) {

        CollectorLog.log("parseBeacon");

        writeByte(beacon.bletype);
        writeString(beacon.uuid, 127);
        writeInt(beacon.major);
        writeInt(beacon.minor);
        writeByte(beacon.rssi);
        writeByte(beacon.txpower);
        writeInt(beacon.age);
        writeMac(beacon.mac);
    }

    /**
     * Classic entry: the type byte then the MAC, 7 bytes when the MAC has 6 bytes.
     */
    private void appendClassicBluetooth(BleInfo.BleServiceInfo ble) {

        CollectorLog.log("parseClassicBluetooth");

        writeByte(ble.bletype);
        writeMac(ble.mac);

    }

    /**
     * Same type-plus-MAC layout as the classic entry.
     */
    private void appendBle(BleInfo.BleServiceInfoLite ble) {

        CollectorLog.log("parseBLE OR DUAL");

        writeByte(ble.bletype);
        writeMac(ble.mac);
    }

    /**
     * Appends a 4-byte little-endian int at offset and advances it; like the other write helpers,
     * it needs the buffer that encode allocates for the current record.
     */
    private void writeInt(int val) {
        byte[] bytes = intToBytes(val);
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    private void writeShort(short val) {
        byte[] bytes = shortToBytes(val);
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    private void writeByte(byte val) {
        buffer[offset++] = val;
    }

    /**
     * A null MAC is written as six zero bytes. An array of another length is only logged and then
     * written at its own length, which moves every later field.
     */
    private void writeMac(byte[] bytes) {
        if (bytes == null) {
            bytes = new byte[6];
        }

        if (bytes.length != 6) {
            CollectorLog.log("exception,the length of bytes not 6");
        }

        writeBytes(bytes);
    }

    /**
     * Copies the array as-is at offset and advances the cursor by its length.
     */
    private void writeBytes(byte[] bytes) {
        if (bytes == null) {
            CollectorLog.log("writeBytes null obj");
        }
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        offset += bytes.length;
    }

    /**
     * Cuts str to at most length characters and writes it length-prefixed; null or empty becomes a
     * lone 0 byte. With length 127 the UTF-8 form can exceed 127 bytes, and then
     * writeStringWithLength writes a 0 length instead.
     */
    private void writeString(String str, int length) {

        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        if (str.length() > length) {
            str = str.substring(0, length);
        }

        writeStringWithLength(str);
    }

    /**
     * Writes the UTF-8 byte count as one byte and then the bytes. A count above 127 makes
     * Byte.parseByte throw before anything is written, so the catch writes a single 0 and the
     * string is left out.
     */
    private void writeStringWithLength(String strData) {
        try {
            byte[] bytesMac = (TextUtils.isEmpty(strData) ? "" : strData).getBytes("UTF-8");
            byte macLength = Byte.parseByte(String.valueOf(bytesMac.length));
            buffer[offset++] = macLength;
            System.arraycopy(bytesMac, 0, buffer, offset, bytesMac.length);
            offset += bytesMac.length;
        } catch (Exception e) {
            buffer[offset++] = 0;
            CollectorLog.logException(getClass(), e);
        }

    }
}
