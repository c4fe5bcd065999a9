/*
 * Immutable weighted edge given to Graph in a list; GraphTest shows that an undirected Graph also
 * runs it from to back to from.
 */
package com.telrelia.graph;

/**
 * An edge between two pointMap keys; value is its weight.
 */
public class Edge {
    private int from;
    private int to;
    private double value;

    public Edge(int from, int to, double value) {
        this.from = from;
        this.to = to;
        this.value = value;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public double getValue() {
        return value;
    }
}
