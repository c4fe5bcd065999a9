package com.telrelia.database;

import com.telrelia.database.model.LocationModel;
import com.telrelia.database.model.RoadModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in, in memory, for the database that a caller of RoadMap and RouteSearch hands in. It
 * keeps copies of what it is given and hands out copies.
 */
public class MemoryDB implements DBInterface {
    private Map<Integer, LocationModel> locations = new LinkedHashMap<>();
    private List<RoadModel> roads = new ArrayList<>();

    @Override
    public int insertLocation(LocationModel locationModel) {
        int id = locations.size() + 1;
        LocationModel stored = copy(locationModel);
        stored.setId(id);
        locations.put(id, stored);
        return id;
    }

    @Override
    public int insertRoad(RoadModel roadModel) {
        roads.add(copy(roadModel));
        return 1;
    }

    @Override
    public int updateLocation(LocationModel locationModel) {
        if (!locations.containsKey(locationModel.getId()))
            return 0;
        locations.put(locationModel.getId(), copy(locationModel));
        return 1;
    }

    @Override
    public int updateRoad(RoadModel roadModel) {
        int count = 0;
        for (int i = 0; i < roads.size(); i++) {
            RoadModel road = roads.get(i);
            if (road.getFrom() == roadModel.getFrom() && road.getTo() == roadModel.getTo()) {
                roads.set(i, copy(roadModel));
                count++;
            }
        }
        return count;
    }

    @Override
    public List<LocationModel> queryLocations(LocationModel start, LocationModel end) {
        List<LocationModel> result = new ArrayList<>();
        for (LocationModel location : locations.values()) {
            if (location.getLatitude() >= start.getLatitude() && location.getLatitude() <= end.getLatitude()
                    && location.getLongitude() >= start.getLongitude() && location.getLongitude() <= end.getLongitude()) {
                result.add(copy(location));
            }
        }
        return result;
    }

    @Override
    public List<RoadModel> queryRoads(List<LocationModel> locationModels) {
        Set<Integer> ids = new HashSet<>();
        for (LocationModel location : locationModels) {
            ids.add(location.getId());
        }
        List<RoadModel> result = new ArrayList<>();
        for (RoadModel road : roads) {
            if (ids.contains(road.getFrom()) && ids.contains(road.getTo())) {
                result.add(copy(road));
            }
        }
        return result;
    }

    private static LocationModel copy(LocationModel location) {
        LocationModel copy = new LocationModel();
        copy.setId(location.getId());
        copy.setLatitude(location.getLatitude());
        copy.setLongitude(location.getLongitude());
        copy.setStay(location.getStay());
        copy.setFuels(location.getFuels());
        copy.setMiles(location.getMiles());
        return copy;
    }

    private static RoadModel copy(RoadModel road) {
        RoadModel copy = new RoadModel();
        copy.setFrom(road.getFrom());
        copy.setTo(road.getTo());
        copy.setMile(road.getMile());
        copy.setFuel(road.getFuel());
        copy.setTime(road.getTime());
        return copy;
    }
}
