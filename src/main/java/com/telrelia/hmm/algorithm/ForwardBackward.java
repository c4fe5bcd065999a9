/*
 * Runs scaled forward-backward inference on one observation sequence at a time and turns the
 * posteriors into expected counts. doInference fills alpha, beta, gamma and xi for the given
 * instance, and the backward pass reuses the forward pass's scale factors. addToCounts reads those
 * arrays, so it must follow doInference for the same instance. The arrays are reallocated for each
 * instance, while the state count N is fixed from the parameters at construction.
 */
package com.telrelia.hmm.algorithm;

import com.telrelia.hmm.corpus.Instance;
import com.telrelia.hmm.model.HMMParam;
import com.telrelia.hmm.util.ArrayUtil;
import com.telrelia.hmm.util.Matrix;

import java.util.Arrays;

class ForwardBackward {
    private HMMParam param;
    private Instance instance;
    private double [][] alpha;
    private double[][] beta;

    private double[][] gamma;
    private double[] scale;
    private double[][][] xi;

    private double logLikelihood;
    private int N, T;

    ForwardBackward(HMMParam param) {
        this.param = param;
        this.N = param.getNrState();
    }

    double getLogLikelihood() {
        return this.logLikelihood;
    }

    void doInference(Instance instance) {
        init(instance);
        forward();
        backward();
        computeGamma();
        computeXi();
    }

    private void init(Instance instance) {
        this.instance = instance;
        this.T = instance.size();
        this.alpha = new double[T][N];
        this.beta = new double[T][N];
        this.gamma = new double[T][N];
        this.scale = new double[instance.size()];
        // xi holds one slot per transition, T-1 in all, so an empty instance gives a negative
        // array size.
        this.xi = new double[N][N][T-1];
        this.logLikelihood = 0;
    }

    /*
     * Calculating probability of observation sequence with Scaling
     */
    private void forward() {
        for (int i = 0; i < param.getNrState(); ++i) {
            double pi = param.getInitial().get(i);
            double obs = param.getObservation().get(i, instance.get(0));
            // The Double.MIN_VALUE floor keeps every scale factor positive, so its logarithm is
            // finite.
            alpha[0][i] = Math.max(Double.MIN_VALUE, pi * obs);
            scale[0] += alpha[0][i];
        }
        for (int i = 0; i < N; ++i) {
            // After this division each row sums to 1, and later rows build on normalized values,
            // so scale[t] is the probability of observation t given the earlier ones.
            alpha[0][i] /= scale[0];
        }

        for (int t = 1; t < instance.size(); ++t) {
            for (int j = 0; j < param.getNrState(); ++j) {
                double obs = param.getObservation().get(j, instance.get(t));
                double transSum = 0;
                for (int i = 0; i < param.getNrState(); ++i) {
                    transSum +=
                            alpha[t-1][i] * param.getTransition().get(i, j);
                }

                alpha[t][j] = Math.max(Double.MIN_VALUE, obs * transSum);

                scale[t] += alpha[t][j];
            }
            for (int i = 0; i < N; ++i) {
                alpha[t][i] /= scale[t];
            }

        }
        // The product of the scale factors is the sequence probability, so the sum of their logs
        // is the log-likelihood; e.g. scales 0.5 and 0.2 give log 0.1.
        for (int t = 0; t < instance.size(); ++t) {
            logLikelihood += Math.log(scale[t]);
        }
        if (Double.isNaN(logLikelihood)) {
            System.out.println(Arrays.toString(scale));
            throw new RuntimeException("logLikelihood is NaN");
        }
    }

    /*
     * Scaled backward variables
     */
    private void backward() {

        for (int i = 0; i < param.getNrState(); ++i) {
            // Backward values are divided by the forward pass's scale factors, so backward must
            // run after forward.
            beta[T-1][i] = 1.0 / scale[T-1];
        }

        for (int t = T-2; t >= 0; --t) {
            for (int i = 0; i < N; ++i) {
                double sum = 0;
                for (int j = 0; j < N; ++j) {
                    double trans = param.getTransition().get(i, j);
                    double obs = Math.max(Double.MIN_VALUE,
                            param.getObservation().get(j, instance.get(t+1)));

                    sum += beta[t+1][j] * trans * obs;
                }
                beta[t][i] = sum / scale[t];
            }
        }
    }

    private void computeGamma() {
        for (int t = 0; t < instance.T; ++t) {
            for (int i = 0; i < param.getNrState(); ++i) {
                // Within each t this product is proportional to the posterior of state i, with a
                // factor of 1/scale[t], which ArrayUtil.normalize then rescales.
                gamma[t][i] = alpha[t][i] * beta[t][i];
            }
        }
        ArrayUtil.normalize(gamma);
    }

    void addToCounts(HMMParam expectCount) {
        addToInitial(expectCount.getInitial());
        addToObservation(expectCount.getObservation());
        addToTransition(expectCount.getTransition());
    }

    private void addToInitial(Matrix initial) {
        for (int i = 0; i < param.getNrState(); ++i) {
            // Initial counts sit in row 0 and come from the posteriors at the first step.
            initial.add(0, i, gamma[0][i]);
        }
    }

    /*
     * uses gamma and xi to compute numerator and denominator
     */
    private void addToTransition(Matrix transition) {
        for (int i = 0; i < N; ++i) {
            double denominator = 0;
            // Only steps up to T-2 count, since only they have an outgoing transition.
            for (int t = 0; t < T - 1; ++t) {
                denominator += gamma[t][i];
            }
            if (denominator == 0.0) {
                throw new RuntimeException("denominator is zero");
            }

            for (int j = 0; j < N; ++j) {
                // Each instance adds a ratio rather than raw counts; e.g. xi summing to 0.6 with a
                // denominator of 1.2 adds 0.5 to entry (i, j).
                double numerator = ArrayUtil.sum(xi[i][j]);
                transition.add(i, j, numerator / denominator);
            }
        }
    }

    /*
     * uses gamma and observation from instance to compute counts matrix.
     */
    private void addToObservation(Matrix observation) {
        for (int i = 0; i < N; ++i) {
            double denominator = 0;
            for (int t = 0; t < T; ++t) {
                denominator += gamma[t][i];
            }

            for (int t = 0; t < T; ++t) {
                // Adds to the column of the symbol seen at t, so a symbol seen several times gets
                // one share per occurrence; over all t a state's shares sum to 1.
                observation.add(i, instance.get(t),
                        gamma[t][i] / denominator);
            }
        }
    }

    /*
     * Transition posteriors for t in [0, T-2], normalized for each t
     * TODO: overflow
     */
    private void computeXi() {
        for (int t = 0; t < T-1; ++t) {
            double sum = 0;
            for (int i = 0; i < N; ++i) {
                for (int j = 0; j < N; ++j) {
                    xi[i][j][t] = getTransitionPosterior(i, j, t);
                    sum += xi[i][j][t];
                }
            }

            // Each step's xi is rescaled to sum to 1 over all state pairs, so the scale factors in
            // alpha and beta cancel.
            for (int i = 0; i < N; ++i) {
                for (int j = 0; j < N; ++j) {
                    xi[i][j][t] /= sum;
                }
            }
        }
    }

    private double getTransitionPosterior(int currentState, int nextState, int t) {
        // Unnormalized posterior of being in currentState at t and nextState at t+1; the
        // transition is read as (from, to).
        double alpha = this.alpha[t][currentState];
        double trans = param.getTransition().get(currentState, nextState);
        double obs = param.getObservation().get(nextState, instance.get(t+1));
        double beta = this.beta[t+1][nextState];
        return alpha * trans * obs * beta;
    }

}
