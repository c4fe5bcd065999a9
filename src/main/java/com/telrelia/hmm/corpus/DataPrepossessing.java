/*
 * Turns named, timestamped samples into evenly spaced curves, one for each wanted command code.
 * The code list comes from the caller or from a comma-separated file. convertData groups DataEntry
 * items by name into Command point lists, and computeMaxXValue fixes the sampling step and the end
 * of the range. padding anchors each list at x = 0 and at that end, and intercept reads each list
 * by linear interpolation. Commands that have no samples are left out of the result.
 */
package com.telrelia.hmm.corpus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPrepossessing {
    private String[] commands;
    /**
     * Sampling step. The other constructors leave it at 0, so computeMaxXValue picks one on the
     * first conversion.
     */
    private int interval;

    public DataPrepossessing(String[] commands, int interval) {
        this.commands = commands;
        this.interval = interval;
    }
    public DataPrepossessing(String[] commands) {
        this.commands = commands;
    }
    public DataPrepossessing(String filepath) {
        readCommands(filepath);
    }
    private void readCommands(String filepath) {
        // Every comma-separated field of every line becomes one code, so line breaks carry no
        // meaning.
        try (BufferedReader reader = new BufferedReader(new FileReader(filepath))) {
            String line;
            ArrayList<String> commands = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                String[] data = line.split(",");
                Collections.addAll(commands, data);
            }
            this.commands = new String[commands.size()];
            commands.toArray(this.commands);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds one command's points and a read cursor. intercept moves idx forward and never back, so
     * x must be asked for in rising order.
     */
    private class Command {
        List<DataEntry> points;
        int idx;
        Command(List<DataEntry> _points) {
            points = _points;
            idx = 0;
        }
        Command() {
            this(new ArrayList<>());
        }
        void add(DataEntry dataEntry) {
            points.add(dataEntry);
        }
        void add(long x, float y) {
            points.add(new DataEntry(x, y));
        }
        /**
         * With zero true, the added end points read 0; otherwise they copy the nearest real value.
         * An empty list is left as it is and gives false.
         */
        boolean padding(long maxXValue, boolean zero) {
            if(points == null || points.size() == 0) return false;
            if(points.get(0).getX() != 0) {
                float value = zero? 0.0f: points.get(0).getY();
                points.add(0, new DataEntry(0, value));
            }
            DataEntry point = points.get(points.size() - 1);
            if(point.getX() != maxXValue) {
                float value = zero? 0.0f: point.getY();
                points.add(new DataEntry(maxXValue, value));
            }
            return true;
        }
        float get(int index) {
            return points.get(index).getY();
        }
        /**
         * Example: points (0, 0) and (10, 5) with x = 4 give k = 0.5 and a result of 0 + 0.5 * 4 =
         * 2. The padded end point lies above every sampled x, so idx stops before the end of the
         * list.
         */
        float intercept(long x) {
            if(x == 0) return points.get(0).getY();
            while(points.get(idx).getX() < x) {
                idx ++;
            }
            float x1 = points.get(idx - 1).getX(),
                    x2 = points.get(idx).getX(),
                    y1 = points.get(idx - 1).getY(),
                    y2 = points.get(idx).getY();
            // Two points on the same x give no slope, so their mean is used.
            if(x1 == x2) return (y1 + y2) / 2;
            float k = (y2 - y1) / (x2 - x1);
            return y1 + k * (x - x1);
        }
    }
    /**
     * find the largest x over all commands,
     * choose the sampling interval if none is set
     * and return the padded end of the x range
     * */
    private long computeMaxXValue(Map<String, Command> commandMap) {
        long maxXValue = 0;
        for(String cmd: commandMap.keySet()) {
            // The last entry of each list is taken as its largest x, so entries must arrive in
            // rising x for each command.
            List<DataEntry> entries = commandMap.get(cmd).points;
            DataEntry entry = entries.get(entries.size() - 1);
            maxXValue = Math.max(maxXValue, entry.getX());
        }
        // Example: if the largest x is 1000, the step becomes 10 and the end becomes 1009. With no
        // commands, the largest x is 0, the step is 2 and the end is 1.
        if(interval < 2) {
            interval = (int)Math.max(2, maxXValue / 100);
        }
        return maxXValue + interval - 1;
    }
    public Map<String, List<Float>> convertData(ArrayList<DataEntry> entries) {
        Map<String, Command> commandMap = new HashMap<>();
        for(DataEntry entry: entries) {
            if(! commandMap.containsKey(entry.getName())) {
                commandMap.put(entry.getName(), new Command());
            }
            commandMap.get(entry.getName()).add(entry);
        }
        long maxXValue = computeMaxXValue(commandMap);
        Map<String, List<Float>> data = new HashMap<>();
        for(String cmd: commands) {
            if(commandMap.containsKey(cmd)) {
                // Latitude and longitude keep their edge values when padded; every other signal
                // falls to zero outside its samples.
                boolean zero = (! cmd.equals(LATITUDE)) && (! cmd.equals(LONGITUDE));
                commandMap.get(cmd).padding(maxXValue, zero);
                data.put(cmd, new ArrayList<>());
            }
        }
        //comprise curve
        for(long x = 0; x < maxXValue; x += interval) {
            // Samples are taken at x = 0, interval, 2 * interval and so on, below the padded end.
            // With an end of 1009 and a step of 10, that is 101 values for each kept command, so
            // all lists have the same length.
            for(String cmd : data.keySet()) {
                data.get(cmd).add(commandMap.get(cmd).intercept(x));
            }
        }
        return data;
    }
    private static final String    LATITUDE = "1003";
    private static final String    LONGITUDE = "1004";
}
