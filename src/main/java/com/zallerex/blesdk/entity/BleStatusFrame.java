/*
 * Plain public-field holder whose toString prints every field, quoting the string ones, for logs
 * of a parsed frame.
 */
package com.zallerex.blesdk.entity;

/**
 * The status frame a lock sends: whether it is active, its serial, type code, level, payload id
 * and the reserved bytes, as BleUtil.parseFrame reads them.
 */
public class BleStatusFrame {
    public boolean active;
    public String serial;
    public String typeCode;
    public int level;
    public String payloadId;
    public String reserved;

    @Override
    public String toString() {
        // A null string field prints as 'null' inside its quotes.
        return "BleStatusFrame{active=" + active + ", serial='" + serial + "', typeCode='" + typeCode
                + "', level=" + level + ", payloadId='" + payloadId + "', reserved='" + reserved + "'}";
    }
}
