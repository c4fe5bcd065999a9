package com.telrelia.hmm.corpus;

/**
 * An instance is a sequence of continuous observations
 * Each item in instance correspond the hidden state
 * */
public class Instance {
    private int[] obs;
    /**
     * Equals obs.length, fixed when built; getObs returns the array itself, so writes change this
     * instance.
     */
    public int T;

    public Instance(int[] obs) {
        this.obs = obs;
        T = obs.length;
    }
    public int size() {
        return obs.length;
    }
    public int get(int i) {
        return obs[i];
    }
    public int[] getObs() {
        return obs;
    }
}
