/*
 * Runs the forward algorithm one observation per call and keeps forward values for the last
 * windowSize steps in a ring buffer, where cur marks the newest row. reset starts a new sequence.
 * Once windowSize calls have been made, each call first rescales the whole buffer by one row's
 * total, so results become probabilities of recent observations given the earlier ones rather than
 * of the whole sequence.
 */
package com.telrelia.hmm.algorithm;

import com.telrelia.hmm.model.HMMParam;
import com.telrelia.hmm.util.ArrayUtil;

/**
 * Forward algorithm, constant memory, slide time window.
 *
 */
public class WindowProbabilityCalculator {

    private double[][] alpha;
    private HMMParam param;
    private int windowSize;
    private int cur;
    private int T;

    public WindowProbabilityCalculator(int windowSize, HMMParam param) {
        if (windowSize <= 0) {
            throw new RuntimeException("slide window size must > 0");
        }

        this.param = param;
        this.windowSize = windowSize;
        this.alpha = new double[windowSize][param.getNrState()];

        reset();
    }

    public void reset() {
        cur = -1;
        T = 0;

        for (int t = 0; t < windowSize; ++t) {
            for (int i = 0; i < param.getNrState(); ++i) {
                alpha[t][i] = 0;
            }
        }
    }

    public double probability(int obs) {
        normalize();

        int next = (cur + 1) % windowSize;

        for (int i = 0; i < param.getNrState(); ++i) {
            double o = param.getObservation().get(i, obs);
            double pi = 0;

            // cur is -1 only for the first observation after reset, when initial probabilities
            // replace the transition sum.
            if (cur == -1) {
                pi = param.getInitial().get(i);
            } else {
                for (int j = 0; j < param.getNrState(); ++j) {
                    pi += alpha[cur][j] * param.getTransition().get(j, i);
                }
            }

            alpha[next][i] = Math.max(Double.MIN_VALUE, pi * o);
        }

        cur = next;
        return ArrayUtil.sum(alpha[cur]);
    }

    private void normalize() {
        // nothing to scale before the first observation
        if (++T < windowSize || cur == -1) {
            return;
        }

        // With windowSize 3, the third call (cur 1) divides by row 0's total P(o0) and returns
        // P(o1, o2 | o0). The fourth call (cur 2) divides by row 1's total, bringing the
        // cumulative divisor to P(o0, o1), and returns P(o2, o3 | o0, o1). Both hold up to the
        // Double.MIN_VALUE floor.
        int first = (cur + 2) % windowSize;
        double scale = ArrayUtil.sum(alpha[first]);
        if (scale == 0) {
            throw new RuntimeException("scale is zero");
        }

        for (int t = 0; t < windowSize; ++t) {
            for (int i = 0; i < param.getNrState(); ++i) {
                alpha[t][i] /= scale;
            }
        }
    }
}
