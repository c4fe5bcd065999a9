/*
 * Trains an HMM by expectation-maximisation. Each iteration shuffles the data and runs
 * forward-backward over every instance of at least five observations. It accumulates expected
 * counts into a fresh parameter set and hands them to the model's update. Training stops after
 * numIter rounds or once the summed log-likelihood changes by less than DELTA between rounds.
 */
package com.telrelia.hmm.algorithm;

import com.telrelia.hmm.corpus.DataProvider;
import com.telrelia.hmm.corpus.Instance;
import com.telrelia.hmm.model.HMMModel;
import com.telrelia.hmm.model.HMMParam;

/**
 * 1. 首先求解E步
 * 2. 更新M步对应的参数
 * 对上面两步执行多次
 */
public class BaumWelch {

    private static final double DELTA = 0.0001;
    private static final double OBSERVATION_MIN_LENGTH = 5;

    private int numIter;
    private HMMModel model;
    private DataProvider dataProvider;

    private ForwardBackward forwardBackward;
    private double prevLL;
    private double curLL;


    private HMMParam expectedCounts;

    public BaumWelch(int numIter, HMMModel model, DataProvider dataProvider) {
        this.numIter = numIter;
        this.model = model;
        this.dataProvider = dataProvider;
        this.forwardBackward = new ForwardBackward(model.getParam());
    }

    private void eStep() {
        dataProvider.shuffle();
        expectedCounts = new HMMParam(
                model.getNrState(),
                model.getNrObs());

        eStepNoThread();
    }

    private void eStepNoThread() {
        while (dataProvider.hasNext()) {
            Instance instance = dataProvider.next();
            // Shorter sequences add neither counts nor log-likelihood.
            if (instance.size() < OBSERVATION_MIN_LENGTH) continue;
            forwardBackward.doInference(instance);
            forwardBackward.addToCounts(expectedCounts);
            curLL += forwardBackward.getLogLikelihood();
        }
    }

    private void mStep() {
        model.update(expectedCounts);
    }


    public void start() {
        for (int i=0; i<numIter; i++) {
            eStep();
            mStep();
            // prevLL starts at 0, so the first round is compared against zero; curLL is cleared
            // only after this check, so each round's total covers that round alone.
            double delta = curLL - prevLL;
            if (Math.abs(delta) < DELTA) break;
            prevLL = curLL;
            curLL = 0;
        }
    }



}
