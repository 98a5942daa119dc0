/*
 * Declares the calls a taxi index screen receives: the start and end points, nearby cars, a price
 * estimate or a route keyed by an id with its two points, a carpool ad model, loading show and
 * hide, and the button enable state.
 */
package com.zallerex.mobikeapp.taxi.index;

import com.zallerex.mobikeapp.car.api.response.NearByBean;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel;

import java.util.List;

public interface TaxiIndexView {

    /**
     * 刷新起点和终点
     */
    void setLocations(LocationPoint start, LocationPoint end);

    /**
     * 展示附近车辆
     */
    void showCarList(List<NearByBean> cars);

    /**
     * 展示询价结果
     */
    void showPriceEstimate(String orderId, LocationPoint start, LocationPoint end);

    /**
     * 展示路径规划结果
     */
    void showOrderRoute(String routeId, LocationPoint start, LocationPoint end);

    void showCarpoolOrder(CarIndexAdModel resp);

    void showLoading();

    void hideLoading();

    void setButtonEnabled(boolean enable);
}
