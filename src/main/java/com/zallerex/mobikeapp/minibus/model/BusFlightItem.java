/*
 * A mutable row with public fields and no logic; BusFlightAdapter shows its texts as they stand
 * and enables buying only while availableSeats is above zero.
 */
package com.zallerex.mobikeapp.minibus.model;

/**
 * One bus flight of the calendar's list, with its texts ready to show.
 */
public class BusFlightItem {
    public String busFlightId;
    public String lineId;
    public String lineName;
    public String startStationId;
    public String startStationName;
    public String endStationId;
    public String endStationName;
    public long departureDate;
    public String price;
    public int directType;
    public int availableSeats;
    public String walkDistanceText;
    public String startArrivalTime;
    public String endArrivalTime;
}
