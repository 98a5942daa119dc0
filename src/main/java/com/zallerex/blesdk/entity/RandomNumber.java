/*
 * Holds the challenge random bytes taken from a 0x02 auth notification.
 */
package com.zallerex.blesdk.entity;

public class RandomNumber {
    private byte[] random;


    public RandomNumber(byte[] random) {
        this.random = random;
    }
}
