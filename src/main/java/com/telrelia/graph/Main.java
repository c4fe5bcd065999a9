/*
 * Demo that builds a directed graph of five points keyed 0 to 4 with seven weighted edges, one of
 * weight 0. It searches from key 0 to key 4 and prints the distance and predecessor arrays, then
 * the path. It repeats the search from key 1, printing the path before the arrays.
 */
package com.telrelia.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main {
    public static void main(String[] args) {
        int [] indexes = new int[] {0, 1, 2, 3, 4};
        Map<Integer, Point> pointMap = new HashMap<>();
        pointMap.put(indexes[0], new Point(1, 23));
        pointMap.put(indexes[1], new Point(2, 34));
        pointMap.put(indexes[2], new Point(3, 1));
        pointMap.put(indexes[3], new Point(4, 1));
        pointMap.put(indexes[4], new Point(5, 1));

        List<Edge> edges = new ArrayList<>();
        edges.add(new Edge(indexes[0], indexes[1], 3));
        edges.add(new Edge(indexes[0], indexes[2], 1));
        edges.add(new Edge(indexes[1], indexes[2], 1));
        edges.add(new Edge(indexes[1], indexes[3], 1));
        edges.add(new Edge(indexes[1], indexes[4], 0));
        edges.add(new Edge(indexes[2], indexes[3], 3));
        edges.add(new Edge(indexes[3], indexes[4], 1));

        Graph graph = new Graph(pointMap, edges);
        graph.search(indexes[0], indexes[4]);
        graph.printMinPath();
        System.out.println(graph.getPath());
        // No edge enters key 0, so in this search its distance stays Double.MAX_VALUE.
        graph.search(indexes[1], indexes[4]);
        System.out.println(graph.getPath());
        graph.printMinPath();
    }
}
