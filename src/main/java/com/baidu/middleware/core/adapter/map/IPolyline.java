/*
 * Declares the operations on a drawn line: changing its color and removing it.
 */
package com.baidu.middleware.core.adapter.map;

public interface IPolyline {
    void setColor(int color);

    void remove();
}
