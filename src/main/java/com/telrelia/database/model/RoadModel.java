/*
 * Plain mutable record of a road between two LocationModel ids. MemoryDB.updateRoad finds roads by
 * their (from, to) pair, and RoadMapTest expects mile, fuel and time all above 0 for roads that
 * RoadMap builds.
 */
package com.telrelia.database.model;

/**
 * A stored road from one location id to another, with the miles, fuel and time it took.
 */
public class RoadModel {
    private int from;
    private int to;
    private double mile;
    private double fuel;
    private double time;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public double getMile() {
        return mile;
    }

    public void setMile(double mile) {
        this.mile = mile;
    }

    public double getFuel() {
        return fuel;
    }

    public void setFuel(double fuel) {
        this.fuel = fuel;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }
}
