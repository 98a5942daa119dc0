/*
 * Adapts a Google Maps Marker to the middleware marker interface. Position and icon pass through
 * converters, and rotation, title and anchor go straight to the marker. Tag and z-index are
 * reached by reflection through a helper given the marker's package and class name. Features this
 * Google marker lacks are empty methods or return fixed values.
 */
package com.baidu.middleware.core.map.google;

import android.os.Bundle;

import com.baidu.middleware.core.adapter.map.IMarker;
import com.baidu.middleware.core.util.BitmapDescriptorConverter;
import com.baidu.middleware.core.util.LatLngConvert;
import com.baidu.middleware.core.util.google.ClassLoader;
import com.baidu.middleware.map.Animation;
import com.baidu.middleware.map.BitmapDescriptor;
import com.baidu.middleware.map.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class GoogleMarker implements IMarker<BitmapDescriptor, Marker> {

    /**
     * Package and simple class name handed to the reflection helper to find Marker's methods.
     */
    private static final String packageName = "com.google.android.gms.maps.model";
    private static final String className = "Marker";
    private Marker marker;


    public GoogleMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void setAnimation(Animation animation) {
        // Google地图暂不支持
    }

    @Override
    public void setAnchor(float fx, float fy) {
        marker.setAnchor(fx, fy);
    }

    @Override
    public float getAnchorX() {
        //默认值
        return 0.5f;
    }

    @Override
    public float getAnchorY() {
        //默认值
        return 1.0f;
    }

    @Override
    public void setIcon(BitmapDescriptor iconDescripter) {
        marker.setIcon(BitmapDescriptorConverter.convert2GoogleBitmapDescriptor(iconDescripter));
    }

    @Override
    public void setIcons(ArrayList<BitmapDescriptor> arrayList) {
        //Google地图暂不支持
    }

    @Override
    public Bundle getExtraInfo() {
        // The tag is read by reflection and returned only when it is a Bundle; any other tag, or
        // none, gives null.
        Object extra = ClassLoader.reflectObjectMethod(packageName,className,marker,"getTag");
        if(extra != null && extra instanceof Bundle){
            return (Bundle) extra;
        }
        return null;
    }

    @Override
    public void setExtraInfo(Bundle bundle) {
        Class[] paramTypes = new Class[1];
        // setTag is looked up with an Object parameter, so the Bundle is passed as a plain Object.
        paramTypes[0] = Object.class;
        ClassLoader.reflectVoidMethod(packageName,className,marker,"setTag",paramTypes,bundle);
    }

    @Override
    public void setPeriod(int i) {
        //google地图暂不支持
    }

    @Override
    public void setRotate(float rotate) {
        marker.setRotation(rotate);
    }

    @Override
    public float getRotate() {
        return marker.getRotation();
    }

    @Override
    public void setTitle(String title) {
        marker.setTitle(title);
    }

    @Override
    public String getTitle() {
        return marker.getTitle();
    }

    @Override
    public void setToTop() {
        //Google地图暂不支持
    }

    @Override
    public BitmapDescriptor getIcon() {
        //google地图无此方法
        return null;
    }

    @Override
    public void setZIndex(int zIndex) {
        Class[] paramTypes = new Class[1];
        // The method is found by its float parameter, and the int argument is widened to float
        // when invoked.
        paramTypes[0] = float.class;
        ClassLoader.reflectVoidMethod(packageName,className,marker,"setZIndex",paramTypes,zIndex);
    }

    @Override
    public int getZIndex() {
        Object zIndex = ClassLoader.reflectObjectMethod(packageName,className,marker,"getZIndex");
        if(zIndex != null && zIndex instanceof Float){
            // A float z-index is truncated toward zero, so 2.9 gives 2; a missing or non-Float
            // result gives 0.
            return (int) ((Float) zIndex).floatValue();
        }
        return 0;
    }

    @Override
    public ArrayList<BitmapDescriptor> getIcons() {
        //Google地图暂不支持
        return null;
    }

    @Override
    public LatLng getPosition() {
        return LatLngConvert.convertFromGoogle(marker.getPosition());
    }

    @Override
    public void setPosition(LatLng latLng) {
        com.google.android.gms.maps.model.LatLng latLng1 = LatLngConvert.convert2GoogleLatLng(latLng);
        marker.setPosition(latLng1);
    }

    @Override
    public Marker getMarkerInstance() {
        return marker;
    }

    /**
     * Returns the same wrapped marker as getMarkerInstance.
     */
    @Override
    public Marker getSourceMarker() {
        return marker;
    }

    @Override
    public void remove() {
        marker.remove();
    }
}
