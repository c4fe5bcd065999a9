/*
 * Checks ProbabilityCalculator's forward probability against hand-worked values on a two-state,
 * two-symbol model read from text. It also checks that WindowProbabilityCalculator, fed symbol by
 * symbol, matches the prefix probability and restarts on reset, and checks
 * CommonUtils.computePerformance at both ends of its scale.
 */
package com.telrelia.hmm.algorithm;

import com.telrelia.hmm.corpus.Instance;
import com.telrelia.hmm.model.HMMModel;
import com.telrelia.hmm.model.HMMParam;
import com.telrelia.util.CommonUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ProbabilityCalculatorTest {
    @TempDir
    Path dir;

    /**
     * Initial (0.6, 0.4); transition from 0: (0.7, 0.3), from 1: (0.4, 0.6); emission of 0:
     * (0.9, 0.1), of 1: (0.2, 0.8). The file holds each matrix by columns.
     */
    private HMMParam handModel() throws Exception {
        String text = "2\n2\n\n0.6 \n0.4 \n\n0.7 0.4 \n0.3 0.6 \n\n0.9 0.2 \n0.1 0.8 \n\n";
        Files.write(dir.resolve("hand.txt"), text.getBytes(StandardCharsets.UTF_8));
        // The folder gets a trailing separator because HMMModel is given the folder and the file
        // name separately.
        return new HMMModel(dir.toString() + File.separator, "hand.txt").getParam();
    }

    @Test
    void sequenceProbabilityMatchesTheHandWorkedValue() throws Exception {
        ProbabilityCalculator calculator = new ProbabilityCalculator(handModel());
        Instance instance = new Instance(new int[]{0, 1});
        // alpha1 = (0.54, 0.08); alpha2 = (0.41 * 0.1, 0.21 * 0.8) = (0.041, 0.168).
        assertEquals(0.209, calculator.probability(instance), 1e-12);
        // The first check sums alpha2 to 0.209, where 0.41 = 0.54 * 0.7 + 0.08 * 0.4 and 0.21 =
        // 0.54 * 0.3 + 0.08 * 0.6. This one takes exp of log_probability, so that value must be
        // the natural log.
        assertEquals(0.209, Math.exp(calculator.log_probability(instance)), 1e-12);
    }

    @Test
    void windowFollowsThePrefixProbabilityAndRestartsOnReset() throws Exception {
        HMMParam param = handModel();
        ProbabilityCalculator calculator = new ProbabilityCalculator(param);
        // A window of 10 is longer than the 5 symbols fed, so nothing drops out and each result
        // equals the whole-prefix probability.
        WindowProbabilityCalculator window = new WindowProbabilityCalculator(10, param);
        int[] obs = {0, 1, 1, 0, 1};
        for (int t = 0; t < obs.length; t++) {
            double expected = calculator.probability(new Instance(Arrays.copyOf(obs, t + 1)));
            assertEquals(expected, window.probability(obs[t]), 1e-15);
        }
        window.reset();
        // After reset, the first symbol is scored from the initial distribution alone: 0.4 * 0.8 +
        // 0.6 * 0.1 = 0.38.
        assertEquals(0.4 * 0.8 + 0.6 * 0.1, window.probability(1), 1e-15);
        assertThrows(RuntimeException.class, () -> new WindowProbabilityCalculator(0, param));
    }

    @Test
    void performanceScoresAgainstTheUniformBaseline() {
        int T = 10, nrObs = 4;
        // -T * ln(nrObs) = -10 * ln 4 is the log probability of a uniform guess and scores 100;
        // -1000, far below it, scores 0.
        assertEquals(100, CommonUtils.computePerformance(-T * Math.log(nrObs), T, nrObs), 1e-9);
        assertEquals(0, CommonUtils.computePerformance(-1000, T, nrObs), 1e-9);
    }
}
