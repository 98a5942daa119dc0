/*
 * Contract between the taxi form widget and its host: setters for points, time and form mode, plus
 * two listener interfaces, one for home-page taps and one for taps while asking.
 */
package com.zallerex.mobikeapp.taxi.widget;

/**
 * The taxi form as its hosts drive it: the start, end and time of a ride on the home page (form
 * type 1), the thank-you fee, message and meter of a request while asking (form type 2). The
 * option type is 1 for a ride now and 2 for a booking.
 */
public interface TaxiFormView {

    void setFormListener(FormListener listener);

    void setFormType(int type);

    void setStartPoint(String start);

    void setEndPoint(String end);

    /**
     * 0 shows that no time is picked yet.
     */
    void setTime(long time);

    /**
     * The host reads the current option here; neither listener reports option changes.
     */
    int getOptionType();

    interface FormListener {
        void onTimeClick();

        void onLocationClick();

        void onStartPointClick();

        void onEndPointClick();
    }

    interface FormAskingListener {
        void onPriceClick();

        void onMessageClick();

        void onMeterToggle(boolean open);
    }
}
