/*
 * Dense table of doubles used as a set of row distributions; a Matrix built with one argument is a
 * single row read with get(x). normalize adds a small equal amount to every cell, divides each row
 * by its sum and checks the sums. reset fills in random values and then normalizes. save and load
 * use a transposed text layout: one line per column holding each row's value, then a blank line.
 */
package com.telrelia.hmm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Random;

//矩阵
public class Matrix implements Serializable {
    public static final long serialVersionUID = 1002L;

    /**
     * Row count; the one-argument constructor fixes it at 1.
     */
    private int n;
    /**
     * Column count, which is the length of every row.
     */
    private int m;
    private double[][] count;

    public Matrix(int _n, int _m) {
        n = _n;
        m = _m;
        count = new double[n][m];
    }
    public Matrix(int _m) {
        n = 1;
        m = _m;
        count = new double[n][m];
    }
    public void reset(Random random) {
        for(int i = 0; i < m; ++i) {
            for(int j = 0; j < n; ++j) {
                count[j][i] = random.nextDouble();
            }
        }
        normalize();
    }
    private void set(int x, int y, double val) {
        count[x][y] = val;
    }
    public void add(int x, int y, double val) {
        count[x][y] += val;
    }
    public double get(int x, int y) {
        return count[x][y];
    }
    public double get(int x) {
        return count[0][x];
    }
    //计算一行的和
    private double calRowSum(int x) {
        double sum = 0.0;
        for(int i = 0; i < m; ++i) {
            sum += count[x][i];
        }
        return sum;
    }
    //正规化每一行
    private void normalizeRow(int x) {
        // Called only from normalize after smoothing, where a row of nonnegative values always has
        // a positive sum.
        double denominator = calRowSum(x);
        if(denominator == 0) {
            throw new RuntimeException("denominator is zero in line: " + x);
        }
        for(int j = 0; j < m; ++j) {
            count[x] [j] /= denominator;
            if(Double.isNaN(count[x][j]) || Double.isInfinite(count[x][j])){
                throw new RuntimeException("Probability after normalization is NaN or Infinite");
            }
        }
    }

    //矩阵正规化，使用平滑					确率问题规范化
    public void normalize() {
        smooth();
        for(int i = 0; i< n ; ++i) {
            normalizeRow(i);
        }
        checkDistribution();
    }
    //矩阵平滑
    private void smooth() {
        double delta = 1e-2;
        // Example: a 2 by 2 matrix gets e = 0.01 / 4 = 0.0025 added to each cell, so a row of
        // zeros becomes [0.5, 0.5] after normalizing.
        double e = delta / (n * m);
        for(int i = 0; i < m; ++i) {
            for(int j = 0; j < n; ++j) {
                count[j][i] += e;
            }
        }
    }
    private void normalizeWithSmooth() {
        smooth();
        normalize();
    }
    //检查每一行是否符合标准的概率分布
    private void checkDistribution() {
        final double tolerance = 1e-5;
        for(int i = 0; i < n; ++i)
        {
            double sum = calRowSum(i);
            if(Double.isNaN(sum)) {
                throw new RuntimeException("Distribution sum is NaN");
            }
            if(Double.isInfinite(sum)) {
                throw new RuntimeException("Distribution sums to Infinite");
            }
            if(Math.abs(sum - 1) > tolerance) {
                throw new RuntimeException("Distribution sums to: " + sum);
            }
        }
    }
    public void save(PrintWriter writer) {
        // The outer loop runs over columns, so each text line is one column; load reads it back
        // with the same swap.
        for(int i = 0; i < m; ++i) {
            for(int j = 0; j < n; ++j) {
                writer.print(count[j][i]);
                writer.print(" ");
            }
            writer.println();
        }
        writer.println();
    }
    public void load(BufferedReader reader) throws IOException {
        //读取矩阵
        for(int i = 0; i < m; ++i)
        {
            String line = reader.readLine();
            // Splits into tokens on runs of whitespace. A line that does not hold exactly n tokens
            // closes the reader and throws.
            String[] splitted = line.split("(\\s+|\\t+)");
            if(n != splitted.length) {
                reader.close();
                throw new RuntimeException("Loading model, not matching");
            }
            for(int j = 0; j < n; ++j) {
                set(j, i, Double.parseDouble(splitted[j]));
            }
        }
        // Consumes the blank line that save writes after each table, leaving the reader at the
        // start of the next one.
        reader.readLine();
    }
    /**
     * Copies n by m values through other.get, so other must be at least this shape.
     */
    public void cloneFrom(Matrix other) {
        for(int i = 0; i < n; ++i) {
            for(int j = 0; j < m; ++j) {
                count[i][j] = other.get(i, j);
            }
        }
    }
    @Override
    public String toString() {
        // Writes the rows in order as nested brackets, with each row after the first on a new
        // line.
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < n; ++i) {
            if(i == 0) {
                sb.append('[');
            } else {
                sb.append(",\n");
            }
            for(int j = 0; j < m; ++j) {
                if (j == 0) {
                    sb.append('[');
                } else {
                    sb.append(',');
                }
                sb.append(count[i][j]);
            }
            sb.append("]");
        }
        sb.append("]\n");
        return sb.toString();
    }
}
