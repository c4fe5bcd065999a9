/*
 * Checks that DataPrepossessing turns named, unevenly timed samples into one list of values per
 * kept name, all on a shared time grid. The names come either from an array with an interval, or
 * from a file with the default interval.
 */
package com.telrelia.hmm.corpus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DataPrepossessingTest {

    /**
     * 1003 and 010d are sampled at times 4 and 12 only, and 1002 once at 8.
     */
    private static ArrayList<DataEntry> samples() {
        ArrayList<DataEntry> entries = new ArrayList<>();
        entries.add(new DataEntry("1003", 4, 10));
        entries.add(new DataEntry("1003", 12, 12));
        entries.add(new DataEntry("010d", 4, 20));
        entries.add(new DataEntry("010d", 12, 40));
        entries.add(new DataEntry("1002", 8, 1));
        return entries;
    }

    @Test
    void keptSignalsShareOneInterpolatedGrid() {
        // 1002 is not in the name list, so it is dropped from the result.
        Map<String, List<Float>> data = new DataPrepossessing(new String[]{"1003", "010d"}, 4).convertData(samples());
        assertEquals(new HashSet<>(Arrays.asList("1003", "010d")), data.keySet());
        // Latitude is padded with its first value, speed with zero.
        assertEquals(Arrays.asList(10f, 10f, 11f, 12f), data.get("1003"));
        // The grid is 0, 4, 8, 12. At 8, halfway between the samples at 4 and 12, latitude becomes
        // (10 + 12) / 2 = 11 and speed (20 + 40) / 2 = 30.
        assertEquals(Arrays.asList(0f, 20f, 30f, 40f), data.get("010d"));
    }

    @Test
    void namesReadFromAFileSplitOnCommasAcrossLines(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("commands.txt");
        Files.write(file, "1003,010d\n1002\n".getBytes(StandardCharsets.UTF_8));
        // Names are read line by line and split on commas, so two lines give three names.
        Map<String, List<Float>> data = new DataPrepossessing(file.toString()).convertData(samples());
        assertEquals(new HashSet<>(Arrays.asList("1003", "010d", "1002")), data.keySet());
        // With no interval set, it becomes 2: the grid 0, 2, ..., 12.
        assertEquals(7, data.get("1002").size());
        // Every kept name gets the same length, whatever its own sample count: 1003 has two
        // samples and 1002 has one.
        assertEquals(7, data.get("1003").size());
    }
}
