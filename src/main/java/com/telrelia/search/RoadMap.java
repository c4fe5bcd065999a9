/*
 * Turns one trip's sampled position, speed and fuel-rate series into stored locations and the
 * roads between them. build converts the raw entries into parallel per-sample lists.
 * generateCorners then groups consecutive nearby samples into averaged locations, and
 * filterCorners keeps the endpoints, long stops and turns. computeMarginBorder sets the bounding
 * box that insertLocations uses to fetch stored locations; each stored location either absorbs a
 * nearby new one by averaging or the new one gets a fresh id. insertRoads then walks the samples
 * again between consecutive kept locations and merges each road with a stored road of the same
 * direction, or inserts it.
 */
package com.telrelia.search;

import com.telrelia.database.DBInterface;
import com.telrelia.database.model.LocationModel;
import com.telrelia.database.model.RoadModel;
import com.telrelia.hmm.corpus.DataEntry;
import com.telrelia.hmm.corpus.DataPrepossessing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoadMap {
    /**
     * Cosine of 150 degrees, about -0.866; isCorner treats an angle below 150 degrees at the
     * middle point as a turn.
     */
    private static final double COS_THRESHOLD = Math.cos(Math.PI * 150 / 180);
    /**
     * A grouped location whose stay exceeds this is kept by filterCorners even when the path runs
     * straight through it.
     */
    private static final int TIME_THRESHOLD = 60;
    /**
     * Tolerance in degrees for grouping samples; the stricter EPS / 2 is used for matching stored
     * locations and for walking roads.
     */
    private static final double EPS = 0.0005;
    /**
     * Series keys, used both to request the series from DataPrepossessing and to read them back
     * from its result map.
     */
    private static final String LATITUDE = "1003";
    private static final String LONGITUDE = "1004";
    private static final String SPEED = "010d";
    private static final String FUEL_RATE = "1002";

    private DBInterface db;
    /**
     * Parallel lists indexed by sample, filled by build and read by generateCorners and
     * computeRoads; they must stay equal in length.
     */
    private List<Float> latitudes;
    private List<Float> longitudes;
    private List<Float> speeds;
    private List<Float> fuel_rates;
    /**
     * Spacing between consecutive samples, passed to DataPrepossessing and used as the time step
     * in every stay, mile, fuel and time sum.
     */
    private int interval;
    /**
     * Corners of the padded bounding box, written by computeMarginBorder and read by
     * insertLocations.
     */
    private LocationModel start;
    private LocationModel end;

    public RoadMap(DBInterface db) {
        this.db = db;
        this.interval = 4;
    }

    public void build(ArrayList<DataEntry> entries) {
        DataPrepossessing dataPrepossessing = new DataPrepossessing(new String[]{LATITUDE, LONGITUDE, SPEED, FUEL_RATE}, interval);
        Map<String, List<Float>> data = dataPrepossessing.convertData(entries);

        latitudes = data.get(LATITUDE);
        longitudes = data.get(LONGITUDE);
        speeds = data.get(SPEED);
        fuel_rates = data.get(FUEL_RATE);
        //step1
        List<LocationModel> locationModels = generateCorners();
        // A null result means fewer than two grouped locations, so nothing is stored.
        if (locationModels == null)
            return;
        //step2
        computeMarginBorder(locationModels);
        // computeMarginBorder must run first because it sets start and end, and this call must
        // precede insertRoads because it assigns the ids that roads refer to.
        insertLocations(locationModels);
        //step3
        insertRoads(locationModels);
    }

    /**
     * Needs at least one sample, since it reads index 0 before looping. A sample joins the current
     * group while it stays within EPS of the group's first sample; the group's mean position
     * becomes one location.
     */
    private List<LocationModel> generateCorners() {
        List<LocationModel> locationModels = new ArrayList<>();
        double cur_x = latitudes.get(0);
        double cur_y = longitudes.get(0);
        double acc_x = 0, acc_y = 0;
        double miles = 0, fuels = 0;
        double prev_speed = 0, prev_fuel = 0;
        int count = 0;

        for (int i = 0; i < latitudes.size(); i++) {
            float x = latitudes.get(i);
            float y = longitudes.get(i);
            // Compares against the group's anchor sample (cur_x, cur_y), not the running mean, so
            // a slow drift still ends the group once it exceeds EPS.
            if (sameLocation(cur_x, cur_y, x, y, EPS)) {
                acc_x += x;
                acc_y += y;
                count++;
                // Trapezoid sums over one interval: speeds 30 and 60 give (30 + 60) * 4 / 7200 =
                // 0.05 miles, and fuel rates 2 and 4 give (2 + 4) * 4 / 2 = 12.
                miles += (prev_speed + speeds.get(i)) * interval / 7200;
                fuels += (prev_fuel + fuel_rates.get(i)) * interval / 2;
            } else {
                LocationModel locationModel = new LocationModel();
                locationModel.setLatitude(acc_x / count);
                locationModel.setLongitude(acc_y / count);
                // Stay spans count samples, hence count - 1 intervals: 16 samples give 60.
                locationModel.setStay((count - 1) * this.interval);
                locationModel.setFuels(fuels);
                locationModel.setMiles(miles);
                // The sample that broke the group seeds the next one, with its sums reset.
                acc_x = x;
                acc_y = y;
                count = 1;
                cur_x = x;
                cur_y = y;
                miles = fuels = 0;
                locationModels.add(locationModel);
            }
            // The previous readings carry over group boundaries, so each trapezoid step always
            // pairs adjacent samples.
            prev_fuel = fuel_rates.get(i);
            prev_speed = speeds.get(i);
        }

        // Emits the last group, which the loop never closes.
        if (count > 0) {
            LocationModel locationModel = new LocationModel();
            locationModel.setLatitude(acc_x / count);
            locationModel.setLongitude(acc_y / count);
            locationModel.setStay((count - 1) * this.interval);
            locationModel.setFuels(fuels);
            locationModel.setMiles(miles);
            locationModels.add(locationModel);
        }

        return filterCorners(locationModels);
    }

    /**
     * Each new location takes over the id of the first stored location within EPS / 2 inside the
     * bounding box, or receives a newly inserted id.
     */
    private void insertLocations(List<LocationModel> locationModels) {
        List<LocationModel> locations = db.queryLocations(start, end);
        for (LocationModel locationModel : locationModels) {
            boolean update = false;
            for (LocationModel location : locations) {
                // On a match, every field becomes the plain mean of old and new, so a stored value
                // counts half regardless of how many trips formed it.
                if (sameLocation(locationModel, location, EPS / 2)) {
                    double x = locationModel.getLatitude() + location.getLatitude();
                    double y = locationModel.getLongitude() + location.getLongitude();
                    double t = locationModel.getStay() + location.getStay();
                    double f = locationModel.getFuels() + location.getFuels();
                    double m = locationModel.getMiles() + location.getMiles();
                    locationModel.setLatitude(x / 2);
                    locationModel.setLongitude(y / 2);
                    locationModel.setStay(t / 2);
                    locationModel.setMiles(m / 2);
                    locationModel.setFuels(f / 2);
                    // Reusing the stored id lets computeRoads link roads to the existing record.
                    locationModel.setId(location.getId());

                    db.updateLocation(locationModel);
                    update = true;
                    break;
                }
            }
            if (!update) {
                int id = db.insertLocation(locationModel);
                locationModel.setId(id);
            }
        }
    }

    /**
     * Each computed road is matched by its from and to ids, so a reverse trip is a separate road.
     * A match is updated with averaged values; otherwise the road is inserted.
     */
    private void insertRoads(List<LocationModel> locationModels) {
        List<RoadModel> existedRoads = db.queryRoads(locationModels);
        List<RoadModel> addedRoads = computeRoads(locationModels);
        for (RoadModel roadModel : addedRoads) {
            boolean update = false;
            for (RoadModel road : existedRoads) {
                if (road.getFrom() == roadModel.getFrom() && road.getTo() == roadModel.getTo()) {
                    update = true;
                    double mile = roadModel.getMile() + road.getMile();
                    double fuel = roadModel.getFuel() + road.getFuel();
                    double time = roadModel.getTime() + road.getTime();
                    roadModel.setFuel(fuel / 2);
                    roadModel.setTime(time / 2);
                    roadModel.setMile(mile / 2);
                    db.updateRoad(roadModel);
                    break;
                }
            }
            if (!update)
                db.insertRoad(roadModel);
        }
    }

    /**
     * Builds one road per consecutive pair of kept locations by walking the samples from the
     * location at i to the one at i + 1.
     */
    private List<RoadModel> computeRoads(List<LocationModel> locationModels) {
        List<RoadModel> roadModels = new ArrayList<>();
        // The sample cursor j is shared across all pairs and never rewinds, so each pair's walk
        // resumes where the previous one stopped.
        int j = 0;
        for (int i = 0; i < locationModels.size() - 1; i++) {
            double miles = 0, fuels = 0;
            int count = 0;
            double prev_speed = 0, prev_fuel = 0;
            // Skips the samples still within EPS / 2 of the departure location, recording their
            // readings so the first road step has a previous value.
            while (j < latitudes.size()) {
                double x1 = latitudes.get(j);
                double y1 = longitudes.get(j);
                double x2 = locationModels.get(i).getLatitude();
                double y2 = locationModels.get(i).getLongitude();
                if (!sameLocation(x1, y1, x2, y2, EPS / 2))
                    break;
                prev_fuel = fuel_rates.get(j);
                prev_speed = speeds.get(j);
                j++;
            }
            // Accumulates until a sample comes within EPS / 2 of the arrival location. If the
            // samples run out first, this and all later roads get zero mile, fuel and time.
            while (j < latitudes.size()) {
                double x1 = latitudes.get(j);
                double y1 = longitudes.get(j);
                double x2 = locationModels.get(i + 1).getLatitude();
                double y2 = locationModels.get(i + 1).getLongitude();
                if (sameLocation(x1, y1, x2, y2, EPS / 2))
                    break;
                miles += (prev_speed + speeds.get(j)) * interval / 7200;
                fuels += (prev_fuel + fuel_rates.get(j)) * interval / 2;
                count++;
                prev_fuel = fuel_rates.get(j);
                prev_speed = speeds.get(j);
                j++;
            }
            RoadModel roadModel = new RoadModel();
            roadModel.setFrom(locationModels.get(i).getId());
            roadModel.setTo(locationModels.get(i + 1).getId());
            roadModel.setFuel(fuels);
            roadModel.setMile(miles);
            // Time counts the stepped samples: 10 steps at interval 4 give 40.
            roadModel.setTime(count * interval);
            roadModels.add(roadModel);
        }
        return roadModels;
    }

    /**
     * Returns null for fewer than two locations. Otherwise it always keeps the first and last, and
     * keeps each interior location that has a long stay or sits at a turn.
     */
    private List<LocationModel> filterCorners(List<LocationModel> locationModels) {
        if (locationModels.size() <= 1)
            return null;
        List<LocationModel> corners = new ArrayList<>();
        corners.add(locationModels.get(0));
        for (int i = 1; i < locationModels.size() - 1; i++) {
            if (locationModels.get(i).getStay() > TIME_THRESHOLD) {
                corners.add(locationModels.get(i));
            } else if (isCorner(locationModels.get(i - 1), locationModels.get(i), locationModels.get(i + 1))) {
                corners.add(locationModels.get(i));
            }
        }
        corners.add(locationModels.get(locationModels.size() - 1));
        return corners;
    }

    /**
     * Bounding box of the kept locations, widened by EPS on every side so stored locations just
     * outside still match.
     */
    private void computeMarginBorder(List<LocationModel> locationModels) {
        double min_x = locationModels.get(0).getLatitude();
        double min_y = locationModels.get(0).getLongitude();
        double max_x = min_x;
        double max_y = min_y;
        for (LocationModel model : locationModels) {
            double x = model.getLatitude();
            double y = model.getLongitude();
            // The else-if works because min and max start at the same value, so no coordinate can
            // be both below the minimum and above the maximum.
            if (min_x > x)
                min_x = x;
            else if (max_x < x)
                max_x = x;
            if (min_y > y)
                min_y = y;
            else if (max_y < y)
                max_y = y;
        }
        start = new LocationModel();
        end = new LocationModel();
        start.setLatitude(min_x - EPS);
        start.setLongitude(min_y - EPS);
        end.setLatitude(max_x + EPS);
        end.setLongitude(max_y + EPS);
    }

    /**
     * Latitude must differ by less than eps, while the longitude tolerance is widened by 1 / cos
     * of the mean latitude (converted to radians via PI / 360 on the sum), since longitude degrees
     * shrink away from the equator. At latitude 60, eps 0.0005 allows 0.001 of longitude.
     */
    private boolean sameLocation(double x1, double y1, double x2, double y2, double eps) {
        return Math.abs(x1 - x2) < eps && Math.abs(y1 - y2) < (eps / Math.cos((x1 + x2) * Math.PI / 360));
    }

    private boolean sameLocation(LocationModel l1, LocationModel l2, double eps) {
        return sameLocation(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude(), eps);
    }

    private double norm(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

    private double dot(double x1, double y1, double x2, double y2) {
        return x1 * x2 + y1 * y2;
    }

    /**
     * Cosine of the angle between two vectors; a zero-length vector divides by zero and yields
     * NaN.
     */
    private double cos(double x1, double y1, double x2, double y2) {
        double l1 = norm(x1, y1);
        double l2 = norm(x2, y2);
        double d = dot(x1, y1, x2, y2);
        return d / (l1 * l2);
    }

    private double angle(double cos) {
        return Math.toDegrees(Math.acos(cos));
    }

    /**
     * Builds the vectors from the middle point to each neighbour. Going straight gives 180
     * degrees, cos -1, not a corner; a right-angle turn gives cos 0, which is above -0.866, so it
     * is a corner.
     */
    private boolean isCorner(LocationModel l1, LocationModel l2, LocationModel l3) {
        double x1 = l1.getLatitude() - l2.getLatitude();
        double y1 = l1.getLongitude() - l2.getLongitude();
        double x2 = l3.getLatitude() - l2.getLatitude();
        double y2 = l3.getLongitude() - l2.getLongitude();
        double cos = cos(x1, y1, x2, y2);
        return cos > COS_THRESHOLD;
    }
}
