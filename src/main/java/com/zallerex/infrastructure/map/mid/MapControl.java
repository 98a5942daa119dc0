package com.zallerex.infrastructure.map.mid;

/**
 * Adds no members of its own; a control (a circle) carries the fill, stroke and visibility setters
 * it inherits.
 */
public interface MapControl extends MapSettings {
}
