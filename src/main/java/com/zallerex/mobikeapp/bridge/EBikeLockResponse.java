/*
 * Serializable response type that declares no fields.
 */
package com.zallerex.mobikeapp.bridge;

import java.io.Serializable;

public class EBikeLockResponse implements Serializable {

}
