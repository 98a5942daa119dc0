/*
 * Integer codes for red packet areas, where OTHER = 1 covers every area except cash.
 */
package com.zallerex.mobikeapp.data;

public interface RedPacketAreaType {
    /**
     * 现金区域
     */
    int CASH = 0;

    int OTHER = 1;
}
