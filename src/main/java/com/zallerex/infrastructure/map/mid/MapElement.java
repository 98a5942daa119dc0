/*
 * Declares no members, so implementing it adds no behaviour or obligations.
 */
package com.zallerex.infrastructure.map.mid;

public interface MapElement {
}
