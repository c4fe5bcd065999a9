package com.telrelia.util;

public class CommonUtils {
    // Scores a log-likelihood against the uniform baseline (each of NrObs symbols equally likely
    // over T steps), offset by 100 and clamped to [0, 100].
    public static double computePerformance(double log_p, int T, int NrObs){
        double log_avg = -T*Math.log(NrObs);
        // A log_p equal to the uniform baseline scores exactly 100, and anything better is clamped
        // to 100.
        double score = 100 - log_avg + log_p;
        return Math.max(0, Math.min(100, score));
    }

    // Straight-line distance between (x1, y1) and (x2, y2), in the coordinates' own units.
    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
