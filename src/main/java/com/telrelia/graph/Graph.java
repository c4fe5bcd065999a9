/*
 * Finds least-cost paths with Dijkstra's method over an adjacency matrix, where a path's length
 * counts the weight of every vertex on it as well as its edges. The constructor renumbers the
 * caller's point keys to dense indexes 0..n-1 and fills the matrix, with Double.MAX_VALUE marking
 * a missing edge. search must run before getPath or printMinPath. Each search overwrites the
 * distance, predecessor and visited arrays, so it replaces the previous result. Callers pass and
 * receive original point keys, while the arrays and printed output use the dense indexes.
 */
package com.telrelia.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 有向图（可选无向）， 边的权重是正的
 * 顶点的权重计入路径长度
 */
public class Graph {

    /**
     * Caller's points keyed by external id; every edge endpoint and every search argument must be
     * a key here.
     */
    private Map<Integer, Point> pointMap;
    private List<Point> points;
    private List<Edge> edges;
    /**
     * External key to dense index; reverseIndexMap is the inverse, where position i gives the key
     * of points.get(i).
     */
    private Map<Integer, Integer> indexMap;
    private List<Integer> reverseIndexMap;
    private double[][] edgeMatrix;
    private double[] distance;
    private int[] prevVertex;
    private boolean[] visited;

    private int start, end;


    public Graph(Map<Integer, Point> pointMap, List<Edge> edges) {
        this(pointMap, edges, true);
    }

    public Graph(Map<Integer, Point> pointMap, List<Edge> edges, boolean directed) {
        this.pointMap = pointMap;
        this.edges = edges;
        initGraph(directed);
    }

    /**
     * 节点从0开始reIndex
     */
    private void remap() {
        indexMap = new HashMap<>();
        points = new ArrayList<>();
        reverseIndexMap = new ArrayList<>();
        int count = 0;
        // Indexes follow the map's key iteration order, so for a HashMap the dense numbering need
        // not match key order.
        for (Integer origin : pointMap.keySet()) {
            indexMap.put(origin, count++);
            points.add(pointMap.get(origin));
            reverseIndexMap.add(origin);
        }
        System.out.println("points number: " + count);
    }

    private void initGraph(boolean directed) {
        remap();

        edgeMatrix = new double[points.size()][points.size()];
        for (double [] temp : edgeMatrix) {
            // MAX_VALUE is the no-edge marker that getNeighbors and printGraph test for.
            Arrays.fill(temp, Double.MAX_VALUE);
        }

        for (Edge edge : edges) {
            int from = indexMap.get(edge.getFrom());
            int to = indexMap.get(edge.getTo());
            // A repeated from/to pair keeps the last edge's value; undirected graphs also write
            // the mirror cell, so a later edge in either direction overwrites both cells.
            edgeMatrix[from][to] = edge.getValue();
            if (!directed) {
                edgeMatrix[to][from] = edge.getValue();
            }
        }

    }

    public void search(int start, int end) {
        initSearch(start, end);

        int curNode = this.start;
        // Loops until getNearestNode finds no unvisited vertex with a finite distance; it does not
        // stop at end, so every reachable vertex is settled.
        while (curNode != -1) {

            List<Integer> neighbors = getNeighbors(curNode);
            updateDistance(curNode, neighbors);
            curNode = getNearestNode();
        }
    }

    private void initSearch(int start, int end) {
        this.start = indexMap.get(start);
        this.end = indexMap.get(end);

        distance = new double[points.size()];
        visited = new boolean[points.size()];
        prevVertex = new int[points.size()];  // 当前的path 前一个节点是谁

        Arrays.fill(distance, Double.MAX_VALUE);
        Arrays.fill(prevVertex, -1);

        // The start vertex's own weight seeds its distance, so every path length includes the
        // start point.
        distance[this.start] = points.get(this.start).getValue();
        visited[this.start] = true;
    }

    /**
     * 求解出最近的节点，并将其标记为visite
     * @return 最近的节点，不存在这样的节点时返回-1
     */
    private int getNearestNode() {
        double minDist = Double.MAX_VALUE;
        int node = -1;
        for (int i=0; i<points.size(); i++) {
            // The strict comparison against MAX_VALUE means unreachable vertices are never picked,
            // which keeps distance[vertex] finite when updateDistance uses it.
            if (!visited[i] && (minDist > distance[i])) {
                minDist = distance[i];
                node = i;
            }
        }
        if (node != -1) visited[node] = true;
        return node;
    }

    private void updateDistance(int vertex, List<Integer> neighbors) {
        for (Integer neighbor : neighbors) {
            updateDistance(vertex, neighbor);
        }
    }

    /**
     * 更新vertex到neighbor的距离(包括该点的权重)
     * @param vertex
     * @param neighbor
     */
    private void updateDistance(int vertex, int neighbor) {
        // The candidate is the settled distance plus the edge plus the neighbour's weight; e.g.
        // distance 5, edge 2 and neighbour weight 1 give 8, which replaces the neighbour's
        // distance only if smaller.
        double dist = getDistance(vertex, neighbor) + distance[vertex] + points.get(neighbor).getValue();
        if (dist < distance[neighbor]) {
            distance[neighbor] = dist;
            prevVertex[neighbor] = vertex;
        }
    }

    private double getDistance(int src, int dest) {
        return edgeMatrix[src][dest];
    }
    
    private List<Integer> getNeighbors(int vertex) {
        List<Integer> neighbors = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Visited vertices are skipped so their distance and predecessor never change again.
            if (!visited[i]) {
                double dist = edgeMatrix[vertex][i];
                if (dist < Double.MAX_VALUE) neighbors.add(i);
            }
        }
        return neighbors;
    }

    public List<Integer> getPath() {
        List<Integer> paths = new ArrayList<>();
        // Walks predecessors back from end, then reverses. If end was not reached, or equals
        // start, its predecessor is -1 and the result holds only end's key.
        int cur = end;
        while (prevVertex[cur] != -1) {
            paths.add(reverseIndexMap.get(cur));
            cur = prevVertex[cur];
        }
        paths.add(reverseIndexMap.get(cur));
        Collections.reverse(paths);
        return paths;
    }


    public void printGraph() {
        // for debug
        System.out.println(indexMap);
        // Rows and columns are dense indexes; X marks a missing edge.
        for (int row = 0; row < points.size(); row++) {
            for (int col = 0; col < points.size(); col++) {
                if (edgeMatrix[row][col] == Double.MAX_VALUE) {
                    System.out.print('X');
                }else {
                    System.out.print(edgeMatrix[row][col]);
                }
                System.out.print(',');
            }
            System.out.println();
        }

    }

    public void printMinPath() {
        // Both arrays are indexed by dense index, not by original key; -1 in prevVertex means no
        // predecessor.
        System.out.println(Arrays.toString(distance));
        System.out.println(Arrays.toString(prevVertex));
    }
}
