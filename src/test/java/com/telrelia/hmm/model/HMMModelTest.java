/*
 * Tests HMMModel training, the skipping of short instances, and saving and loading in text and
 * binary form. The data are three ten-step instances over four symbols, fed through
 * LibraryExample's InstanceProvider. trained builds a two-state model for a given iteration count,
 * and logLikelihood sums ProbabilityCalculator log probabilities over the same instances so two
 * fits can be compared.
 */
package com.telrelia.hmm.model;

import com.telrelia.example.LibraryExample.InstanceProvider;
import com.telrelia.hmm.algorithm.ProbabilityCalculator;
import com.telrelia.hmm.corpus.Instance;
import com.telrelia.hmm.corpus.SimpleDataProvider;
import com.telrelia.hmm.util.Matrix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HMMModelTest {
    // Two regimes: symbols 0 and 1 at rest, then 2 and 3 on the move.
    private static final Instance[] INSTANCES = {
            new Instance(new int[]{0, 1, 0, 1, 0, 2, 3, 2, 3, 2}),
            new Instance(new int[]{1, 0, 1, 0, 2, 3, 3, 2, 3, 2}),
            new Instance(new int[]{0, 0, 1, 1, 0, 1, 2, 3, 2, 3})};

    @TempDir
    Path dir;

    private String baseDir() {
        return dir.toString() + File.separator;
    }

    private HMMModel trained(int numIter) {
        HMMModel model = new HMMModel(baseDir());
        // Iterations come first, hidden states second; 2 states give the 1x2 initial, 2x2
        // transition and 2x4 observation matrices checked below.
        model.train(numIter, 2, new InstanceProvider(INSTANCES, 4));
        return model;
    }

    private static double logLikelihood(HMMModel model) {
        ProbabilityCalculator calculator = new ProbabilityCalculator(model.getParam());
        double sum = 0;
        for (Instance instance : INSTANCES) {
            sum += calculator.log_probability(instance);
        }
        return sum;
    }

    /**
     * Each row must sum to 1 within 1e-9; the initial vector is read here as a one-row matrix.
     */
    private static void assertRowsAreDistributions(Matrix matrix, int rows, int columns) {
        for (int i = 0; i < rows; i++) {
            double sum = 0;
            for (int j = 0; j < columns; j++) {
                sum += matrix.get(i, j);
            }
            assertEquals(1, sum, 1e-9);
        }
    }

    private static void assertSameMatrices(HMMParam expected, HMMParam actual) {
        // Equality is judged on the printed form, so two models match when toString gives the same
        // text.
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    void trainingGivesDistributionsThatFitTheTrainingData() {
        HMMModel model = trained(50);
        HMMParam param = model.getParam();
        assertRowsAreDistributions(param.getInitial(), 1, 2);
        assertRowsAreDistributions(param.getTransition(), 2, 2);
        assertRowsAreDistributions(param.getObservation(), 2, 4);
        // The same data scored under 50 iterations must beat the model trained with 0 iterations.
        assertTrue(logLikelihood(model) > logLikelihood(trained(0)));
    }

    @Test
    void trainingSkipsInstancesShorterThanFiveSteps() {
        HMMModel model = new HMMModel(baseDir());
        // The test expects every SimpleDataProvider instance to be skipped, leaving each checked
        // entry at 1/2.
        model.train(10, 2, new SimpleDataProvider());
        HMMParam param = model.getParam();
        for (int i = 0; i < 2; i++) {
            assertEquals(0.5, param.getInitial().get(i), 1e-12);
            for (int j = 0; j < 2; j++) {
                assertEquals(0.5, param.getTransition().get(i, j), 1e-12);
                assertEquals(0.5, param.getObservation().get(i, j), 1e-12);
            }
        }
    }

    @Test
    void textModelReadsBackTheSameMatrices() {
        HMMModel source = trained(5);
        source.saveModel("model.txt");
        assertSameMatrices(source.getParam(), new HMMModel(baseDir(), "model.txt").getParam());
    }

    @Test
    void textModelWithRowsOfTheWrongSizeThrows() throws Exception {
        // The initial block should hold one number per line, as in ProbabilityCalculatorTest's
        // file, but here its lines hold two, so loading stops with this message.
        Files.write(dir.resolve("bad.txt"), "2\n2\n\n0.5 0.5\n0.5 0.5\n\n".getBytes(StandardCharsets.UTF_8));
        RuntimeException e = assertThrows(RuntimeException.class, () -> new HMMModel(baseDir(), "bad.txt"));
        assertEquals("Loading model, not matching", e.getMessage());
    }

    @Test
    void binaryModelReadsBackTheSameMatrices() {
        HMMModel source = trained(5);
        // save and load use a binary file under the same base folder; load fills a model made with
        // the one-argument constructor.
        source.save("model.bin");
        HMMModel loaded = new HMMModel(baseDir());
        loaded.load("model.bin");
        assertSameMatrices(source.getParam(), loaded.getParam());
    }
}
