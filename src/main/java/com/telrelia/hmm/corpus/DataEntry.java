/*
 * Immutable sample of one signal at time x; the two-argument constructor leaves name null, and
 * DataPrepossessing groups entries by name.
 */
package com.telrelia.hmm.corpus;

/**
 * One sample of a named signal: y read at x.
 */
public class DataEntry {
    private String name;
    private long x;
    private float y;

    public DataEntry(String name, long x, float y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public DataEntry(long x, float y) {
        this(null, x, y);
    }

    public String getName() {
        return name;
    }

    public long getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
