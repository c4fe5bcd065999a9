/*
 * Static helpers for probability vectors: sums, normalization of one vector or of each row of a
 * table, and a stable log of summed exponentials. Table normalization first smooths every cell, so
 * an all-zero row still becomes uniform. It then checks that every row sums to one.
 */
package com.telrelia.hmm.util;

public class ArrayUtil {
    //all the elements added to a number
    public static double sum(double[] array) {
        double s = 0;
        for (double num : array) {
            s += num;
        }
        return s;
    }
    //normalize the array to a \theta distribution, add to 1
    public static void normalize(double[] array) {
        double denominator = sum(array);
        // This path has no smoothing, so an all-zero or empty array throws.
        if(denominator == 0) {
            throw new RuntimeException("denominator is 0");
        }
        for(int i = 0; i < array.length; ++i) {
            array[i] /= denominator;
            if(Double.isNaN(array[i]) || Double.isInfinite(array[i])){
                throw new RuntimeException("Probability after normalization is NaN or Infinite");
            }
        }
    }
    public static void normalize(double[][] arrays) {
        smooth(arrays);
        for(double[] array : arrays) {
            double denominator = sum(array);
            if (denominator == 0) {
                throw new RuntimeException("denominator is zero");
            }
            for (int j = 0; j < array.length; ++j) {
                array[j] /= denominator;
                if (Double.isNaN(array[j]) || Double.isInfinite(array[j])) {
                    throw new RuntimeException("Probability after normalization is NaN or Infinite");
                }
            }
        }
        checkDistribution(arrays);
    }
    //arrays add up to 1
    private static void checkDistribution(double[][] array) {
        // Allows for rounding error after division.
        final double tolerance = 1e-5;
        for (double[] anArray : array) {
            double sum = sum(anArray);
            if (Double.isNaN(sum)) {
                throw new RuntimeException("Distribution sum is NaN");
            }
            if (Double.isInfinite(sum)) {
                throw new RuntimeException("Distribution sums to Infinite");
            }
            if (Math.abs(sum - 1) > tolerance) {
                throw new RuntimeException("Distribution sums to: " + sum);
            }
        }
    }
    //每个元素 + delta / (N * M)
    private static void smooth(double[][] arrays) {
        double delta = 1e-3;
        // Example: a 2 by 4 table gets e = 0.001 / 8 = 0.000125 added to each cell, so a row of
        // zeros then normalizes to 0.25 each. Needs at least one row because it reads arrays[0].
        double e = delta / (arrays.length * arrays[0].length);
        for(double[] array : arrays) {
            for(int i = 0; i < array.length; ++ i) {
                array[i] += e;
            }
        }
    }

    //input: log probabilities
    //output: log of the sum of their exps
    //exp的数值很容易overflow或underflow，exp的和很容易超出最大值或者最小值
    public static double logSumExp(double[] values) {
        // Shifting every value by the largest one keeps each exp at most 1, so nothing overflows.
        // Example: {-1000, -1001} gives -1000 + log(1 + e^-1), about -999.687, where the plain
        // exps would underflow to 0. An empty array gives negative infinity.
        double MAX = -Double.MAX_VALUE;
        for(double value : values) {
            if(MAX < value) {
                MAX = value;
            }
        }
        double expSum = 0.0;
        for(double value : values) {
            expSum += Math.exp(value - MAX);
        }
        return MAX + Math.log(expSum);
    }
}
