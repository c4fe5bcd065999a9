package com.telrelia.hmm.corpus;

/**
 * Use data provider
 * get ready for training data
 * */
public interface DataProvider {
    /**
     * next is valid only while hasNext is true; shuffle starts a new pass.
     */
    Instance next();
    boolean hasNext();
    int getNrObs();
    void shuffle();
    int size();
    Instance get(int index);
}
