/*
 * Runs the library end to end from main. Two synthetic drives built by trip go through RoadMap
 * into one MemoryDB, and RouteSearch prints a route from A to C for each type value 0 to 3. Two
 * speed and rpm series then become symbol sequences. An HMMModel is trained on them, written as
 * text and as binary, read back both ways and used to score the first series. trip and location
 * are reused by RoadMapTest, and InstanceProvider by HMMModelTest.
 */
package com.telrelia.example;

import com.telrelia.database.MemoryDB;
import com.telrelia.database.model.LocationModel;
import com.telrelia.graph.Point;
import com.telrelia.hmm.algorithm.ProbabilityCalculator;
import com.telrelia.hmm.algorithm.WindowProbabilityCalculator;
import com.telrelia.hmm.corpus.DataEntry;
import com.telrelia.hmm.corpus.DataProvider;
import com.telrelia.hmm.corpus.Instance;
import com.telrelia.hmm.model.HMMModel;
import com.telrelia.hmm.util.ObservationHelper;
import com.telrelia.search.RoadMap;
import com.telrelia.search.RouteSearch;
import com.telrelia.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A short example of the library's calls: a road map from two trips and the routes over it, then
 * an HMM trained on encoded drive readings, saved, loaded and scored.
 */
public class LibraryExample {

    public static void main(String[] args) {
        // Road map: two trips from A to C, one by B and one by D, into the stand-in database.
        double[] a = {30.0, 120.0}, b = {30.005, 120.0}, c = {30.005, 120.005}, d = {30.0, 120.005};
        // Both builds write into the same db, so the second trip adds its locations and roads
        // beside the first's, and every search below reads them back from there.
        MemoryDB db = new MemoryDB();
        new RoadMap(db).build(trip(a, b, c));
        new RoadMap(db).build(trip(a, d, c));
        for (int type = 0; type <= 3; type++) {
            // RoadMapTest expects every type to return three points: A, then B or D, then C.
            // search can also return null, and the for loop below would then throw a
            // NullPointerException, so both builds must run first.
            List<Point> route = new RouteSearch(db, location(a), location(c), type).search();
            StringBuilder sb = new StringBuilder("route type " + type + ":");
            for (Point point : route) {
                sb.append(" (").append(point.getX()).append(", ").append(point.getY()).append(")");
            }
            System.out.println(sb);
        }

        // HMM: speed and rpm readings of a short drive, encoded as observation symbols.
        float[][] speeds = {{0, 10, 30, 50, 60, 60, 40, 20, 0}, {0, 0, 20, 40, 50, 50, 30, 10, 0}};
        float[][] rpms = {{800, 1500, 2200, 2600, 2800, 2700, 2000, 1400, 800}, {800, 800, 1800, 2400, 2600, 2600, 1900, 1200, 800}};
        Instance[] instances = new Instance[speeds.length];
        for (int n = 0; n < speeds.length; n++) {
            int[] obs = new int[speeds[n].length];
            for (int t = 0; t < obs.length; t++) {
                // Each time step becomes one symbol built from its speed and its rpm;
                // ObservationHelperTest pins anomalousObservation(57, 2600) at 55.
                obs[t] = ObservationHelper.anomalousObservation(speeds[n][t], rpms[n][t]);
            }
            instances[n] = new Instance(obs);
        }
        int nrObs = ObservationHelper.SPEED_LEVEL * ObservationHelper.RPM_LEVEL;
        String baseDir = System.getProperty("java.io.tmpdir") + File.separator + "telrelia-example" + File.separator;
        HMMModel model = new HMMModel(baseDir);
        // As in HMMModelTest, the iteration count comes first and the number of hidden states
        // second, so this runs 50 iterations with 3 states.
        model.train(50, 3, new InstanceProvider(instances, nrObs));
        model.saveModel("model.txt");
        model.save("model.bin");

        // The text file is read by the two-argument constructor and the binary one by load on an
        // empty model. HMMModelTest checks that both give back the saved matrices, so the two
        // printed log probabilities should agree.
        HMMModel textModel = new HMMModel(baseDir, "model.txt");
        HMMModel binaryModel = new HMMModel(baseDir);
        binaryModel.load("model.bin");
        Instance instance = instances[0];
        double logP = new ProbabilityCalculator(textModel.getParam()).log_probability(instance);
        System.out.println("log probability (text model): " + logP);
        System.out.println("log probability (binary model): "
                + new ProbabilityCalculator(binaryModel.getParam()).log_probability(instance));
        // The window is fed one symbol per step. ProbabilityCalculatorTest shows that while the
        // window is longer than what has been fed, each call returns the probability of the whole
        // prefix so far.
        WindowProbabilityCalculator window = new WindowProbabilityCalculator(4, textModel.getParam());
        StringBuilder sb = new StringBuilder("window probabilities:");
        for (int t = 0; t < instance.size(); t++) {
            sb.append(' ').append(window.probability(instance.get(t)));
        }
        System.out.println(sb);
        // ProbabilityCalculatorTest shows the score is 100 when logP equals T times ln(1 / nrObs),
        // a uniform guess over the symbols, and 0 for a far lower logP.
        System.out.println("performance: " + CommonUtils.computePerformance(logP, instance.T, nrObs));
    }

    /**
     * One trip's samples, every 4 seconds: a stop of 80 seconds at the first waypoint, a drive in
     * straight steps of 0.001 degrees through the others, and a stop of 80 seconds at the last.
     */
    public static ArrayList<DataEntry> trip(double[]... waypoints) {
        // Index i of positions and index i of speeds describe the same sample.
        List<double[]> positions = new ArrayList<>();
        List<Float> speeds = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            positions.add(waypoints[0]);
            speeds.add(0f);
        }
        for (int w = 1; w < waypoints.length; w++) {
            double[] from = waypoints[w - 1], to = waypoints[w];
            // steps is the leg's distance over 0.001, rounded. k starts at 1 so the waypoint the
            // leg starts from is not repeated, and k = steps lands exactly on the next waypoint. A
            // leg that rounds to 0 steps adds nothing, and the loop never divides by 0.
            int steps = (int) Math.round(CommonUtils.distance(from[0], from[1], to[0], to[1]) / 0.001);
            for (int k = 1; k <= steps; k++) {
                positions.add(new double[]{from[0] + (to[0] - from[0]) * k / steps, from[1] + (to[1] - from[1]) * k / steps});
                speeds.add(90f);
            }
        }
        // The end stop adds only 19 samples because the last drive step already lies on the final
        // waypoint, so 20 samples sit there, the first of them at speed 90.
        for (int i = 1; i < 20; i++) {
            positions.add(waypoints[waypoints.length - 1]);
            speeds.add(0f);
        }
        ArrayList<DataEntry> entries = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            // x is the sample time, 4 apart; each moment gives four entries sharing that x.
            long x = 4L * i;
            // Coordinates are narrowed to float, whose spacing near 120 is 2^-17, about 7.6e-6,
            // which is why RoadMapTest compares positions within 1e-5.
            entries.add(new DataEntry("1003", x, (float) positions.get(i)[0]));
            entries.add(new DataEntry("1004", x, (float) positions.get(i)[1]));
            entries.add(new DataEntry("010d", x, speeds.get(i)));
            // 1002 is 2 while moving and 0.5 while standing.
            entries.add(new DataEntry("1002", x, speeds.get(i) > 0 ? 2f : 0.5f));
        }
        return entries;
    }

    /**
     * Only latitude and longitude are set; id, stay, fuels and miles stay 0. RoadMapTest also uses
     * these as corners of a queryLocations box.
     */
    public static LocationModel location(double[] position) {
        LocationModel location = new LocationModel();
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        return location;
    }

    /**
     * The caller's DataProvider: a fixed list of instances over nrObs symbols.
     */
    public static class InstanceProvider implements DataProvider {
        private Instance[] instances;
        private int nrObs;
        /**
         * cursor is the index next() hands out; only shuffle moves it back.
         */
        private int cursor;

        public InstanceProvider(Instance[] instances, int nrObs) {
            this.instances = instances;
            this.nrObs = nrObs;
        }

        @Override
        public Instance next() {
            // Callers check hasNext first; past the end the array access throws
            // ArrayIndexOutOfBoundsException.
            return instances[cursor++];
        }

        @Override
        public boolean hasNext() {
            return cursor < instances.length;
        }

        @Override
        public int getNrObs() {
            return nrObs;
        }

        @Override
        public void shuffle() {
            // shuffle keeps the order and only rewinds, so every pass sees the instances in the
            // same order.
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
}
