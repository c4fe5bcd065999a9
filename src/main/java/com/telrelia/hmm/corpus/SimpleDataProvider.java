/*
 * Fixed toy corpus for trying out training: eight length-3 sequences, one for each pattern of the
 * binary symbols 0 and 1, read in order through a cursor.
 */
package com.telrelia.hmm.corpus;

public class SimpleDataProvider implements DataProvider {
    private Instance[] instances;
    private int cursor;

    public SimpleDataProvider() {
        instances = new Instance[8];
        instances[0] = new Instance(new int[]{1, 1, 1});
        instances[1] = new Instance(new int[]{1, 1, 0});
        instances[2] = new Instance(new int[]{1, 0, 1});
        instances[3] = new Instance(new int[]{1, 0, 0});
        instances[4] = new Instance(new int[]{0, 1, 1});
        instances[5] = new Instance(new int[]{0, 1, 0});
        instances[6] = new Instance(new int[]{0, 0, 1});
        instances[7] = new Instance(new int[]{0, 0, 0});
    }
    @Override
    public Instance next() {
        // Calling this past the end throws ArrayIndexOutOfBoundsException, so check hasNext first.
        return instances[cursor ++];
    }

    @Override
    public boolean hasNext() {
        return cursor < instances.length;
    }

    @Override
    public int getNrObs() {
        // Two symbols, 0 and 1, match the values stored above.
        return 2;
    }

    @Override
    public void shuffle() {
        // Only rewinds the cursor; the order of the instances never changes.
        cursor = 0;
    }

    @Override
    public int size() {
        return instances.length;
    }

    @Override
    public Instance get(int index) {
        return instances[index];
    }
}
