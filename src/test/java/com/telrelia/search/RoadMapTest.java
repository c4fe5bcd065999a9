/*
 * Tests RoadMap.build and RouteSearch.search against a MemoryDB, using LibraryExample.trip to
 * drive around a square whose corners are 0.005 apart. The tests check which locations and roads
 * one build stores, that repeating a trip adds nothing, that every search type finds a three-point
 * route between nearby ends, and when search gives null.
 */
package com.telrelia.search;

import com.telrelia.database.MemoryDB;
import com.telrelia.database.model.LocationModel;
import com.telrelia.database.model.RoadModel;
import com.telrelia.graph.Point;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.telrelia.example.LibraryExample.location;
import static com.telrelia.example.LibraryExample.trip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoadMapTest {
    private static final double[] A = {30.0, 120.0};
    private static final double[] B = {30.005, 120.0};
    private static final double[] C = {30.005, 120.005};
    private static final double[] D = {30.0, 120.005};

    private static List<LocationModel> allLocations(MemoryDB db) {
        // The box from (-90, -180) to (90, 180) takes in every stored location, since
        // queryLocations keeps those inside the latitude and longitude bounds.
        return db.queryLocations(location(new double[]{-90, -180}), location(new double[]{90, 180}));
    }

    private static void assertAt(double[] expected, double latitude, double longitude) {
        // 1e-5 covers the float rounding in trip, whose spacing near 120 is about 7.6e-6.
        assertEquals(expected[0], latitude, 1e-5);
        assertEquals(expected[1], longitude, 1e-5);
    }

    @Test
    void buildStoresStartCornerEndAndRoadsAndMergesARepeat() {
        MemoryDB db = new MemoryDB();
        new RoadMap(db).build(trip(A, B, C));
        // The repeat is expected to merge into the first build: three locations and two roads, not
        // six and four.
        new RoadMap(db).build(trip(A, B, C));

        List<LocationModel> locations = allLocations(db);
        // Only the start, the corner B and the end become locations, not the samples between them.
        // MemoryDB returns locations in insertion order, so indexes 0, 1 and 2 follow the trip.
        assertEquals(3, locations.size());
        assertAt(A, locations.get(0).getLatitude(), locations.get(0).getLongitude());
        assertAt(B, locations.get(1).getLatitude(), locations.get(1).getLongitude());
        assertAt(C, locations.get(2).getLatitude(), locations.get(2).getLongitude());
        // The trip stands 80 seconds at A before it moves off.
        assertTrue(locations.get(0).getStay() > 60);

        List<RoadModel> roads = db.queryRoads(locations);
        assertEquals(2, roads.size());
        for (int i = 0; i < 2; i++) {
            RoadModel road = roads.get(i);
            // Roads run forward along the trip, A to B and then B to C, using the stored location
            // ids.
            assertEquals(locations.get(i).getId(), road.getFrom());
            assertEquals(locations.get(i + 1).getId(), road.getTo());
            assertTrue(road.getMile() > 0 && road.getFuel() > 0 && road.getTime() > 0);
        }
    }

    @Test
    void searchFollowsStoredRoadsFromStartToEnd() {
        MemoryDB db = new MemoryDB();
        new RoadMap(db).build(trip(A, B, C));
        new RoadMap(db).build(trip(A, D, C));

        for (int type = 0; type <= 3; type++) {
            // The ends lie about 0.0001 off A and C, yet the route begins and ends on the stored
            // corners, so each end snaps to a stored location. The two trips mirror each other, so
            // either B or D is accepted in the middle.
            List<Point> route = new RouteSearch(db, location(new double[]{30.0001, 119.9999}), location(new double[]{30.0051, 120.0049}), type).search();
            assertEquals(3, route.size());
            assertAt(A, route.get(0).getX(), route.get(0).getY());
            assertAt(C, route.get(2).getX(), route.get(2).getY());
            Point middle = route.get(1);
            assertTrue(Math.abs(middle.getX() - B[0]) + Math.abs(middle.getY() - B[1]) < 1e-5
                    || Math.abs(middle.getX() - D[0]) + Math.abs(middle.getY() - D[1]) < 1e-5);
        }
    }

    @Test
    void searchGivesNullWithoutTwoLocationsOrWhenBothEndsSnapTogether() {
        MemoryDB db = new MemoryDB();
        // The null cases are an empty db, a box from (10, 10) to (10.1, 10.1) that holds no stored
        // location, and an end only 0.0002 past A that snaps to A as the start does.
        assertNull(new RouteSearch(db, location(A), location(C), 3).search());
        new RoadMap(db).build(trip(A, B, C));
        assertNull(new RouteSearch(db, location(new double[]{10, 10}), location(new double[]{10.1, 10.1}), 3).search());
        assertNull(new RouteSearch(db, location(A), location(new double[]{30.0002, 120.0002}), 3).search());
    }
}
