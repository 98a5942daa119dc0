/*
 * Pairs each log type with the fixed number 0, 1 or 2 and converts numbers back.
 */
package com.zallerex.blesdk.common;

public enum LogType {
    EEPROM(0),
    MCU(1),
    BLE(2);

    private int typeNum = 0;

    LogType(int logType){
        this.typeNum = logType;
    }

    public int getLogType(){
        return typeNum;
    }

    /**
     * Any number other than 1 or 2, including negatives, maps to EEPROM.
     */
    public static LogType getLogType(int type){
        LogType logType = EEPROM;
        switch (type){
            case 0:
                logType = EEPROM;
                break;
            case 1:
                logType = MCU;
                break;
            case 2:
                logType = BLE;
                break;
        }
        return logType;
    }
}
