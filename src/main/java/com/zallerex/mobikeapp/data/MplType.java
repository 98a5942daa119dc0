/*
 * Two int constants, SMART 1 and VIRTUAL 2, shared through an interface.
 */
package com.zallerex.mobikeapp.data;

public interface MplType {
    int SMART = 1;
    int VIRTUAL = 2;

}
