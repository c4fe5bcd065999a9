/*
 * Declares storage operations on location and road models: inserts and updates for each, each
 * returning an int, a location query between two endpoint locations, and a road query over given
 * locations.
 */
package com.telrelia.database;

import com.telrelia.database.model.LocationModel;
import com.telrelia.database.model.RoadModel;

import java.util.List;

public interface DBInterface {

    int insertLocation(LocationModel locationModel);

    int insertRoad(RoadModel roadModel);

    int updateLocation(LocationModel locationModel);

    int updateRoad(RoadModel roadModel);

    List<LocationModel> queryLocations(LocationModel start, LocationModel end);

    List<RoadModel> queryRoads(List<LocationModel> locationModels);
}
