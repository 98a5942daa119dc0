package com.zallerex.infrastructure.map.mid;

/**
 * Declares nothing itself; a route is configured only through the inherited map settings.
 */
public interface MapRoute extends MapSettings {
}
