/*
 * Tests Graph's shortest-path search on a fixed five-point graph. demoGraph builds it with a
 * chosen weight for point 1 and a direction flag, path runs search and reads getPath, and one test
 * compares the printed output of Main with results on the same graph. Paths are lists of pointMap
 * keys from start to end.
 */
package com.telrelia.graph;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GraphTest {

    // The demo's graph: points 0..4, with point 1 weighted as given.
    private static Graph demoGraph(double weightOfPoint1, boolean directed) {
        Map<Integer, Point> pointMap = new HashMap<>();
        pointMap.put(0, new Point(1, 23));
        pointMap.put(1, new Point(2, 34, weightOfPoint1));
        pointMap.put(2, new Point(3, 1));
        pointMap.put(3, new Point(4, 1));
        pointMap.put(4, new Point(5, 1));
        List<Edge> edges = new ArrayList<>();
        edges.add(new Edge(0, 1, 3));
        edges.add(new Edge(0, 2, 1));
        edges.add(new Edge(1, 2, 1));
        edges.add(new Edge(1, 3, 1));
        edges.add(new Edge(1, 4, 0));
        edges.add(new Edge(2, 3, 3));
        edges.add(new Edge(3, 4, 1));
        return new Graph(pointMap, edges, directed);
    }

    private static List<Integer> path(Graph graph, int start, int end) {
        // getPath reads the outcome of the last search, so search must run first.
        graph.search(start, end);
        return graph.getPath();
    }

    @Test
    void demoPrintsDistancesAndBothPaths() {
        // System.out is swapped for a buffer and restored in finally, so a failure inside Main
        // cannot leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so the expected text with \n line ends matches on every
        // platform.
        String printed = buffer.toString().replace("\r", "");
        // From 0, the distance to 3 is 4 both ways (1 + 3 via 2, or 3 + 1 via 1) and to 4 it is 3
        // + 0 via 1. The second block searches from 1, where 0 is unreachable, so it keeps
        // Double.MAX_VALUE with predecessor -1.
        assertTrue(printed.contains("points number: 5\n[0.0, 3.0, 1.0, 4.0, 3.0]\n[-1, 0, 0, 2, 1]\n[0, 1, 4]\n[1, 4]\n"
                + "[1.7976931348623157E308, 0.0, 1.0, 1.0, 0.0]\n[-1, -1, 1, 1, 1]\n"), printed);
    }

    @Test
    void vertexWeightsCountInThePathLength() {
        assertEquals(Arrays.asList(0, 1, 4), path(demoGraph(0, true), 0, 4));
        assertEquals(Arrays.asList(1, 4), path(demoGraph(0, true), 1, 4));
        // With point 1 weighing 10, the route 0-1-4 costs at least 3 + 10 + 0 = 13, against 1 + 3
        // + 1 = 5 for 0-2-3-4.
        assertEquals(Arrays.asList(0, 2, 3, 4), path(demoGraph(10, true), 0, 4));
    }

    @Test
    void undirectedGraphRunsAgainstEdgeDirection() {
        // Undirected, 4-1-2-0 costs 0 + 1 + 1 = 2, beating 4-1-0 at 0 + 3 = 3.
        assertEquals(Arrays.asList(4, 1, 2, 0), path(demoGraph(0, false), 4, 0));
    }

    @Test
    void unreachableEndGivesOnlyTheEnd() {
        // Directed, no edge leads into 0, so the path holds only the end key rather than being
        // empty.
        assertEquals(Arrays.asList(0), path(demoGraph(0, true), 4, 0));
    }
}
