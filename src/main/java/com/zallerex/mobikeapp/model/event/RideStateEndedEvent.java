/*
 * An empty class with no fields or methods, so an instance holds nothing but its type.
 */
package com.zallerex.mobikeapp.model.event;

public class RideStateEndedEvent {
}
