package com.zallerex.infrastructure.map.mid;

/**
 * Declares nothing itself; a navigator (an area) is configured only through the inherited map
 * settings.
 */
public interface MapNavigator extends MapSettings {
}
