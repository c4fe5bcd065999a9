/*
 * Finds a route between two coordinates over stored locations and roads. search fetches locations
 * in a square around the midpoint of the two coordinates, then snaps start and end to the closest
 * of those locations. It turns locations into weighted points and roads into weighted edges
 * according to type, and hands them to Graph, whose id path is mapped back to points. It returns
 * null when fewer than two locations are found, both ends snap to the same location, or no roads
 * are found.
 */
package com.telrelia.search;

import com.telrelia.database.DBInterface;
import com.telrelia.database.model.LocationModel;
import com.telrelia.database.model.RoadModel;
import com.telrelia.graph.Edge;
import com.telrelia.graph.Graph;
import com.telrelia.graph.Point;
import com.telrelia.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteSearch {
    private DBInterface db;
    private LocationModel start, end;
    /**
     * Selects the weights: 0 fuel, 1 time, 2 miles per time, and 3 unit edge weights with zero
     * point values.
     */
    private int type;

    public RouteSearch(DBInterface db, LocationModel start, LocationModel end, int type) {
        this.db = db;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public List<Point> search(){
        List<LocationModel> locationModels = getMarginLocations(start, end);
        if (locationModels == null || locationModels.size() <= 1)
            return null;
        // Overwrites the start and end fields with the snapped stored locations, so a later call
        // searches from those.
        start = getNearestLocation(start, locationModels);
        end = getNearestLocation(end, locationModels);
        if (start.getId() == end.getId())
            return null;
        List<RoadModel> roadModels = db.queryRoads(locationModels);
        if (roadModels == null || roadModels.size() == 0)
            return null;

        Map<Integer, Point> pointMap = new HashMap<>();
        for (LocationModel locationModel : locationModels) {
            double value = 0;
            // Type 2 divides miles by stay and uses 0 when stay is at most 0.01, so short stays
            // never divide by near zero.
            switch (type){
                case 0:
                    value = locationModel.getFuels();
                    break;
                case 1:
                    value = locationModel.getStay();
                    break;
                case 2:
                    value = locationModel.getStay() > 0.01 ? locationModel.getMiles() / locationModel.getStay() : 0;
                    break;
            }
            pointMap.put(locationModel.getId(), new Point(locationModel.getLatitude(), locationModel.getLongitude(), value));
        }

        List<Edge> edges = new ArrayList<>();
        for (RoadModel roadModel : roadModels) {
            double value = 0;
            switch (type){
                case 0:
                    value = roadModel.getFuel();
                    break;
                case 1:
                    value = roadModel.getTime();
                    break;
                case 2:
                    // Same guard as for points: a time below 0.01 gives weight 0 instead of a huge
                    // speed.
                    value = roadModel.getTime() < 0.01 ? 0 : roadModel.getMile() / roadModel.getTime();
                    break;
                case 3:
                    value = 1;
                    break;
            }
            edges.add(new Edge(roadModel.getFrom(), roadModel.getTo(), value));
        }

        Graph graph = new Graph(pointMap, edges);
        // Ids on the returned path are looked up in pointMap; an id absent from it adds a null
        // entry.
        graph.search(start.getId(), end.getId());
        List<Integer> paths = graph.getPath();

        List<Point> points = new ArrayList<>();
        for (Integer node : paths) {
            points.add(pointMap.get(node));
        }
        return points;
    }

    /**
     * The square is centred on the midpoint with half-side r = distance / 2 + 1: a distance of 4
     * gives r = 3, so each side spans midpoint ± 3.
     */
    private List<LocationModel> getMarginLocations(LocationModel start, LocationModel end) {
        double x1 = start.getLatitude();
        double y1 = start.getLongitude();
        double x2 = end.getLatitude();
        double y2 = end.getLongitude();
        double x = (x1 + x2) / 2;
        double y = (y1 + y2) / 2;
        double d = CommonUtils.distance(x1, y1, x2, y2);
        double r = d / 2 + 1;

        LocationModel minLocation = new LocationModel();
        LocationModel maxLocation = new LocationModel();
        minLocation.setLatitude(x - r);
        minLocation.setLongitude(y - r);
        maxLocation.setLatitude(x + r);
        maxLocation.setLongitude(y + r);

        return db.queryLocations(minLocation, maxLocation);
    }

    /**
     * Linear scan; the strict comparison keeps the earliest of equally close locations, and an
     * empty list returns null.
     */
    private LocationModel getNearestLocation(LocationModel location, List<LocationModel> locationModels) {
        double min_dist = Double.MAX_VALUE;
        LocationModel best = null;
        for (LocationModel locationModel : locationModels) {
            double dist = CommonUtils.distance(location.getLatitude(), location.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude());
            if (min_dist > dist) {
                min_dist = dist;
                best = locationModel;
            }
        }
        return best;
    }
}
