/*
 * Pairs each operation with a number from 0 to 7, in declaration order, and maps numbers back to
 * constants.
 */
package com.zallerex.blesdk.common;

public enum OpType {
    ROTATE_MOTOR(0),
    RESTART_SOFT(1),
    UPLOAD_STATE(2),
    UPLOAD_LOCATION(3),
    RE_REG_NETWORK(4),
    RE_CHK_NETWORK(5),
    LOCK_LED(6),
    LOCK_BEEP(7);

    /**
     * Set once by the constructor and returned by getOpType, so it always equals the number given
     * in the constant's declaration.
     */
    private int typeNum = 0;

    OpType(int opType) {
        this.typeNum = opType;
    }

    public int getOpType() {
        return typeNum;
    }

    /**
     * Numbers outside 0 to 7, e.g. 9 or -1, fall back to ROTATE_MOTOR, just like 0.
     */
    public static OpType getOpType(int type) {
        OpType opType = ROTATE_MOTOR;
        switch (type) {
            case 0:
                opType = ROTATE_MOTOR;
                break;
            case 1:
                opType = RESTART_SOFT;
                break;
            case 2:
                opType = UPLOAD_STATE;
                break;
            case 3:
                opType = UPLOAD_LOCATION;
                break;
            case 4:
                opType = RE_REG_NETWORK;
                break;
            case 5:
                opType = RE_CHK_NETWORK;
                break;
            case 6:
                opType = LOCK_LED;
                break;
            case 7:
                opType = LOCK_BEEP;
                break;
        }
        return opType;
    }
}
