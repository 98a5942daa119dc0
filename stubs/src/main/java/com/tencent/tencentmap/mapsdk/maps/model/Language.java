// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

/** The language of the map's labels outside mainland China. */
public enum Language {
    zh, en
}
