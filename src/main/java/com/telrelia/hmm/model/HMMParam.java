/*
 * Holds the three tables of a discrete hidden Markov model, each a Matrix whose rows are
 * probability distributions. initial is one row over the states, transition is states by states,
 * and observation is states by symbols. reset and update both end with smoothing and row
 * normalization. save and load handle the tables in the same order.
 */
package com.telrelia.hmm.model;

import com.telrelia.hmm.util.Matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Random;

public class HMMParam implements Serializable {
    /**
     * Kept fixed so that binary model files written by HMMModel.save stay readable while the class
     * stays compatible.
     */
    private static final long serialVersionUID = 1001L;
    private int nrState;//state size
    private int nrObs;//observation size

    private Matrix initial;
    private Matrix transition;
    private Matrix observation;

    public HMMParam(int _nrState, int _nrObs) {
        nrObs = _nrObs;
        nrState = _nrState;

        initial = new Matrix(nrState);
        transition = new Matrix(nrState, nrState);
        observation = new Matrix(nrState, nrObs);
    }
    void reset(Random random) {
        initial.reset(random);
        transition.reset(random);
        observation.reset(random);
    }
    public int getNrState() {
        return nrState;
    }
    int getNrObs() {
        return nrObs;
    }
    public Matrix getInitial() {
        return initial;
    }
    public Matrix getTransition() {
        return transition;
    }
    public Matrix getObservation() {
        return observation;
    }

    private void normalize() {
        initial.normalize();
        transition.normalize();
        observation.normalize();
    }

    //save model to text file
    void save(PrintWriter writer) {
        writer.println(nrState);
        writer.println(nrObs);
        writer.println();

        initial.save(writer);
        transition.save(writer);
        observation.save(writer);
    }
    //load model from text file
    void load(BufferedReader reader) throws IOException {
        initial.load(reader);
        transition.load(reader);
        observation.load(reader);
    }

    /**
     * Copies the re-estimated tables; smoothing plus normalization then turns any nonnegative
     * values with a positive row sum back into distributions.
     */
    void update(HMMParam param) {
        initial.cloneFrom(param.getInitial());
        transition.cloneFrom(param.getTransition());
        observation.cloneFrom(param.getObservation());
        normalize();
    }

    @Override
    public String toString() {
        return "nrState: " + nrState + "\n" +
                "nrObs: " + nrObs + "\n" +
                "initial:\n" + initial.toString() +
                "transition:\n" + transition.toString() +
                "observation:\n" + observation.toString();
    }
}
