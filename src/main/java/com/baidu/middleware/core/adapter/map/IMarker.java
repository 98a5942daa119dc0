package com.baidu.middleware.core.adapter.map;

import android.os.Bundle;

import com.baidu.middleware.map.Animation;
import com.baidu.middleware.map.LatLng;

import java.util.ArrayList;

/**
 * Backend-neutral marker; B is the icon type and V the native marker type.
 */
public interface IMarker<B, V> {
    /**
     * set the marker zindex
     *
     * @param zIndex the zindex of the marker on the map
     */
    void setZIndex(int zIndex);

    /**
     * get the marker zindex
     *
     * @return the zindex of the marker
     */
    int getZIndex();

    /**
     * Raises the marker above the others, apart from any explicit zIndex value.
     */
    void setToTop();

    /**
     * set the extra bundle data to the marker, might help to judge which stuff the marker materialized
     *
     * @param bundle the extra data
     */
    void setExtraInfo(Bundle bundle);

    /**
     * get the extra bundle data
     *
     * @return the extra data
     */
    Bundle getExtraInfo();

    /**
     * set the title of the marker, to show
     *
     * @param title the title of the marker
     */
    void setTitle(String title);

    /**
     * get the tile of the marker
     *
     * @return the title of the marker
     */
    String getTitle();

    /**
     * set the icon to show
     *
     * @param icon the icon to show on the map
     */
    void setIcon(B icon);

    /**
     * get the icon to show
     *
     * @return the icon to show
     */
    B getIcon();

    /**
     * set the icons to show
     *
     * @param icons the icons to show on the map
     */
    void setIcons(ArrayList<B> icons);

    /**
     * get the icons to show
     *
     * @return the icons to show
     */
    ArrayList<B> getIcons();

    /**
     * set the time when the icon change to show different market
     *
     * @param period the icon change period
     */
    void setPeriod(int period);

    /**
     * set animation to the market, this api only worked on google map
     *
     * @param animation the animation to marker
     */
    public void setAnimation(Animation animation);

    /**
     * the anchor point of the marker draw on the map
     *
     * @param fx the x relative pixel point on the image, start from top left
     * @param fy the y relative pixel point on the image, start from top left
     */
    void setAnchor(float fx, float fy);

    /**
     * Reads back the anchor fraction set through setAnchor.
     */
    float getAnchorX();

    float getAnchorY();

    LatLng getPosition();

    void setPosition(LatLng Position);

    void remove();

    public void setRotate(float rotate);

    public float getRotate();

    /**
     * get the native Marker Instance object
     *
     * @return marker instance
     */
    public V getSourceMarker();

    /**
     * Returns the native marker, like getSourceMarker.
     */
    public V getMarkerInstance();
}
