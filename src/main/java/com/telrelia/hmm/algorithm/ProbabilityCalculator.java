/*
 * Computes the probability of an observation sequence under fixed HMM parameters with the forward
 * algorithm. One version works in plain probabilities and floors each forward value at
 * Double.MIN_VALUE. The other works in log space and combines terms with ArrayUtil.logSumExp. Both
 * keep only two rows of forward values and swap them at each step.
 */
package com.telrelia.hmm.algorithm;

import com.telrelia.hmm.corpus.Instance;
import com.telrelia.hmm.model.HMMParam;
import com.telrelia.hmm.util.ArrayUtil;

public class ProbabilityCalculator {
    private HMMParam param;

    public ProbabilityCalculator(HMMParam param) {
        this.param = param;
    }

    public double probability(Instance instance) {
        return probability(instance.getObs());
    }

    /*
     * Forward algorithm
     *
     * TODO: 1.logarithm 2.vector operation
     */
    private double probability(int[] obs) {
        // cur holds step t-1 and next receives step t; flipping both with 1 - x swaps their roles
        // without copying.
        int cur = 0, next = 1;

        double[][] alpha = new double[2][param.getNrState()];
        // obs must be non-empty, since obs[0] is read before the loop.
        for (int i = 0; i < param.getNrState(); ++i) {
            double pi = param.getInitial().get(i);
            double o = param.getObservation().get(i, obs[0]);
            alpha[cur][i] = Math.max(Double.MIN_VALUE, pi * o);
        }

        for (int t = 1; t < obs.length; ++t) {
            for (int i = 0; i < param.getNrState(); ++i) {
                double o = param.getObservation().get(i, obs[t]);
                double transSum = 0;

                for (int j = 0; j < param.getNrState(); ++j) {
                    // Transition is read as (from j, to i), summing over predecessor states.
                    transSum += alpha[cur][j] * param.getTransition().get(j, i);
                }

                // With this floor the returned sum never falls below the number of states times
                // Double.MIN_VALUE.
                alpha[next][i] = Math.max(Double.MIN_VALUE, transSum * o);
            }
            cur = 1 - cur;
            next = 1 - next;
        }

        return ArrayUtil.sum(alpha[cur]);
    }

    public double log_probability(Instance instance) {
        int[] obs = instance.getObs();
        int cur = 0, next = 1;

        double[][] alpha = new double[2][param.getNrState()];
        for (int i = 0; i < param.getNrState(); ++i) {
            double pi = param.getInitial().get(i);
            double o = param.getObservation().get(i, obs[0]);
            // Unlike probability, there is no floor here, so a zero initial or observation
            // probability becomes negative infinity.
            alpha[cur][i] = Math.log(pi) + Math.log(o);
        }

        for (int t = 1; t < obs.length; ++t) {
            for (int i = 0; i < param.getNrState(); ++i) {
                double[] expParams = new double[param.getNrState()];
                double o = param.getObservation().get(i, obs[t]);
                for (int j = 0; j < param.getNrState(); ++j) {
                    // expParams[j] is the log of alpha times the transition from j into i;
                    // logSumExp turns these into the log of their sum.
                    expParams[j] = alpha[cur][j] +
                            Math.log(param.getTransition().get(j, i));
                }
                alpha[next][i] = ArrayUtil.logSumExp(expParams) + Math.log(o);
            }
            cur = 1 - cur;
            next = 1 - next;
        }

        return ArrayUtil.logSumExp(alpha[cur]);
    }
}
