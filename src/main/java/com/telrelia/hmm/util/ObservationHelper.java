/*
 * Maps continuous sensor readings to discrete observation symbols. Each reading is cut into
 * equal-width buckets, truncated toward zero and clamped to its level range. The public combiners
 * join two or three bucket indices as mixed-radix numbers, so each pair or triple of buckets gets
 * its own symbol.
 */
package com.telrelia.hmm.util;

/**
 * Convert the continuous values to observations
 * The observation size should be fixed
 * */
public class ObservationHelper {
    /**
     * Bucket counts. A model fed by a combiner needs as many observation symbols as the product of
     * its factors, such as 10 * 7 * 5 = 350 for engineObservation.
     */
    public static final int SPEED_LEVEL = 13;
    public static final int RPM_LEVEL = 10;
    public static final int PERCENT_LEVEL = 5;
    public static final int TEMP_LEVEL = 7;
    public static final int OXYGEN_LEVEL = 5;
    public static final int FUEL_PRESSURE_LEVEL = 5;
    public static final int MAF_RATE_LEVEL = 7;

    private static int fuelPressureObservation(float pressure) {
        //[270, 370]
        int rate = (int)((pressure - 270)/20);
        // Example: 330 gives (330 - 270) / 20 = 3. Anything below 290 lands in bucket 0, and
        // anything from 350 up lands in bucket 4.
        rate = Math.min(Math.max(rate, 0), FUEL_PRESSURE_LEVEL - 1);
        return rate;
    }
    private static int mafRateObservation(float maf) {
        //[0, 60]
        int rate = (int)(maf / 10);
        rate = Math.min(Math.max(rate, 0), MAF_RATE_LEVEL - 1);
        return rate;
    }
    public static int speedObservation(float value) {
        int rate = (int)(value / 10);
        rate = Math.min(Math.max(rate, 0), SPEED_LEVEL - 1);
        return rate;
    }
    public static int rpmObservation(float value) {
        int rate = (int)(value / 500);
        rate = Math.max(0, Math.min(rate, RPM_LEVEL -1));
        return rate;
    }
    public static int tempObservation(float value) {
        // The +1 keeps bucket 0 for readings of -20 and below. Because the cast truncates toward
        // zero, every value strictly between -20 and 20 falls in bucket 1.
        int rate = (int)(value / 20) + 1;
        rate = Math.min(Math.max(rate, 0), TEMP_LEVEL - 1);
        return rate;
    }
    public static int percentObservation(float value) {
        int rate = (int)(value / 20);
        rate = Math.min(Math.max(rate, 0), PERCENT_LEVEL - 1);
        return rate;
    }
    private static int catalystTempObservation(float temp) {
        int rate = (int)((temp - 200)/100);
        rate = Math.min(Math.max(rate, 0), TEMP_LEVEL - 1);
        return rate;
    }
    private static int oxygenVoltObservation(float volt) {
        int rate = (int)(volt / 50);
        rate = Math.min(Math.max(rate, 0), PERCENT_LEVEL - 1);
        return rate;
    }
    /**
     * RPM, ECT, LOAD => rate
     * */
    public static int engineObservation(float rpm, float coolantTemp, float engineLoad) {
        int rpmRate = rpmObservation(rpm);
        int tempRate = tempObservation(coolantTemp);
        int loadRate = percentObservation(engineLoad);
        // Example: rpm 2600, coolant 90 and load 45 give buckets 5, 5 and 2, so the result is 5 *
        // 35 + 5 * 5 + 2 = 202.
        return (rpmRate * TEMP_LEVEL * PERCENT_LEVEL) + (tempRate * PERCENT_LEVEL) + loadRate;
    }
    public static int anomalousObservation(float speed, float rpm) {
        int rpmRate = rpmObservation(rpm);
        int speedRate = speedObservation(speed);
        return speedRate * RPM_LEVEL + rpmRate;
    }
    public static int catalystObservation(float temp, float volt) {
        int tempRate = catalystTempObservation(temp);
        int voltRate = oxygenVoltObservation(volt);
        // Ranges from 0 to 7 * 5 - 1 = 34. For example, a temperature of 450 and a voltage of 120
        // give 2 * 5 + 2 = 12.
        return tempRate * PERCENT_LEVEL + voltRate;
    }
    public static int oxygenObservation(float volt, float throttle) {
        int voltRate = oxygenVoltObservation(volt);
        int throttleRate = percentObservation(throttle);
        return voltRate * PERCENT_LEVEL + throttleRate;
    }
    public static int injectorObservation(float maf, float pressure) {
        int mafRate = mafRateObservation(maf);
        int pressureRate = fuelPressureObservation(pressure);
        return mafRate * FUEL_PRESSURE_LEVEL + pressureRate;
    }
}
