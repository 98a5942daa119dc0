package com.zallerex.infrastructure.map.mid;

/**
 * Declares nothing itself; a route (a line) is configured only through the inherited map settings.
 */
public interface MapRoute extends MapSettings {
}
