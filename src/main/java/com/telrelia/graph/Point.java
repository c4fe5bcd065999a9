/*
 * Immutable vertex; the two-argument constructor gives it weight 0. GraphTest shows that weight 10
 * on point 1 moves the path from 0 to 4 off it, and RouteSearch returns points with x as latitude
 * and y as longitude.
 */
package com.telrelia.graph;

/**
 * A vertex at (x, y); value is its weight, counted in every path through it.
 */
public class Point {
    private double x;
    private double y;
    private double value;

    public Point(double x, double y) {
        this(x, y, 0);
    }

    public Point(double x, double y, double value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getValue() {
        return value;
    }
}
