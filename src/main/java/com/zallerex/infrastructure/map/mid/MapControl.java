package com.zallerex.infrastructure.map.mid;

/**
 * Adds no members of its own; a control carries the zoom, tilt, rotation and visibility setters it
 * inherits.
 */
public interface MapControl extends MapSettings {
}
