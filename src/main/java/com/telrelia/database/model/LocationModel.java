/*
 * Plain mutable record of a location. id stays 0 until a store sets it, as MemoryDB.insertLocation
 * does counting from 1, and RoadModel.from and RoadModel.to hold these ids.
 */
package com.telrelia.database.model;

/**
 * A stored location: its position, the time spent there, and the fuel and miles counted there.
 */
public class LocationModel {
    private int id;
    private double latitude;
    private double longitude;
    /**
     * RoadMapTest expects a trip's start, where the trip stands 80 seconds, to get a stay above
     * 60.
     */
    private double stay;
    private double fuels;
    private double miles;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getStay() {
        return stay;
    }

    public void setStay(double stay) {
        this.stay = stay;
    }

    public double getFuels() {
        return fuels;
    }

    public void setFuels(double fuels) {
        this.fuels = fuels;
    }

    public double getMiles() {
        return miles;
    }

    public void setMiles(double miles) {
        this.miles = miles;
    }
}
