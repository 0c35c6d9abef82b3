/*
 * Holds one day's activity figures, filled through setters and then either merged with another
 * part of the same day by add or turned into JSON by toJSON for the upload. add rewrites this
 * object's own per-minute arrays in place, concatenates the raw MET values and sums the totals.
 * toJSON and getActivityDate read startTime, so it must be set before either is called.
 */
package com.dormeto.donga.object;

import com.dormeto.fitdotlifelib.protocol.object.TimeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of activity as parseData builds it from the band's files. The per-minute arrays have
 * one slot per minute of the day; a MET of 0 and a zero-crossing count of -1 mark minutes
 * without data.
 */
public class DayActivity {

    /**
     * Indexes of the band files this day was built from; add appends the other part's indexes
     * after these and keeps duplicates.
     */
    private List<Integer> fileIndexList = new ArrayList<>();
    private TimeInfo startTime;
    private int dataSaveInterval;
    /**
     * Starts empty rather than null, so add can concatenate even when no raw array was set.
     */
    private float[] rawMetArray = new float[0];
    private float[] metArray;
    private int[] zeroCrossingArray;
    private int[] hmlStrengthTime;
    private int calorieByActivity;
    private float averageMET;
    private float fat;
    private float carbohydrate;
    private double distance;
    private int achieveOfTarget;

    public void addFileIndex(int fileIndex) {
        fileIndexList.add(fileIndex);
    }

    public TimeInfo getStartTime() {
        return startTime;
    }

    public void setStartTime(TimeInfo startTime) {
        this.startTime = startTime;
    }

    /**
     * The start date as yyyy-MM-dd.
     */
    public String getActivityDate() {
        return startTime.getDateString();
    }

    public void setDataSaveInterval(int dataSaveInterval) {
        this.dataSaveInterval = dataSaveInterval;
    }

    public void setRawMetArray(float[] rawMetArray) {
        this.rawMetArray = rawMetArray;
    }

    public void setMetArray(float[] metArray) {
        this.metArray = metArray;
    }

    public void setZeroCrossingArray(int[] zeroCrossingArray) {
        this.zeroCrossingArray = zeroCrossingArray;
    }

    public void setHmlStrengthTime(int[] hmlStrengthTime) {
        this.hmlStrengthTime = hmlStrengthTime;
    }

    public int getCalorieByActivity() {
        return calorieByActivity;
    }

    public void setCalorieByActivity(int calorieByActivity) {
        this.calorieByActivity = calorieByActivity;
    }

    public void setAverageMET(float averageMET) {
        this.averageMET = averageMET;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setCarbohydrate(float carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setAchieveOfTarget(int achieveOfTarget) {
        this.achieveOfTarget = achieveOfTarget;
    }

    /**
     * Merges another part of the same day: its minutes overwrite this day's where it has data, and
     * its sums are added. The average MET is taken again over the merged minutes.
     */
    public void add(DayActivity other) {
        // The merged raw MET values are this part's followed by the other part's; they are not
        // sorted by time.
        fileIndexList.addAll(other.fileIndexList);

        float[] raw = new float[rawMetArray.length + other.rawMetArray.length];
        System.arraycopy(rawMetArray, 0, raw, 0, rawMetArray.length);
        System.arraycopy(other.rawMetArray, 0, raw, rawMetArray.length, other.rawMetArray.length);
        rawMetArray = raw;

        float metSum = 0;
        int metCount = 0;
        // The loop runs over this day's length, so the other part's metArray and zeroCrossingArray
        // must be at least as long.
        for (int i = 0; i < metArray.length; i++) {
            if (other.metArray[i] != 0) metArray[i] = other.metArray[i];
            if (other.zeroCrossingArray[i] != -1) zeroCrossingArray[i] = other.zeroCrossingArray[i];
            // Only minutes at 1 MET or more count toward the average, so minutes without data (MET
            // 0) leave it unchanged: minutes 0, 2.0 and 3.5 give a sum of 5.5 over 2 minutes, an
            // average of 2.75.
            if (metArray[i] >= 1) {
                metSum += metArray[i];
                metCount++;
            }
        }
        // Rounds to three decimals, for example 2.74567 becomes 2746 / 1000 = 2.746. When no
        // minute reaches 1 MET, 0 / 0 is NaN, Math.round(NaN) is 0, and the average becomes 0.
        averageMET = (float) (Math.round(metSum / metCount * 1000.0) / 1000.0);

        // Strength times are added slot by slot, so the other part's array must be at least as
        // long as this one.
        for (int i = 0; i < hmlStrengthTime.length; i++) {
            hmlStrengthTime[i] += other.hmlStrengthTime[i];
        }
        calorieByActivity += other.calorieByActivity;
        fat += other.fat;
        carbohydrate += other.carbohydrate;
        distance += other.distance;
        achieveOfTarget += other.achieveOfTarget;
    }

    /**
     * startTime must be set; both the date and the time strings are read from it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("date", getActivityDate());
        json.put("starttime", startTime.getTimeString());
        json.put("fileindexes", new JSONArray(fileIndexList));
        json.put("datasaveinterval", dataSaveInterval);
        json.put("calorie", calorieByActivity);
        // The float is widened to double for put, so the JSON carries the double's digits: 0.1f
        // appears as 0.10000000149011612.
        json.put("averagemet", (double) averageMET);
        json.put("fat", (double) fat);
        json.put("carbohydrate", (double) carbohydrate);
        json.put("distance", distance);
        json.put("achieveoftarget", achieveOfTarget);
        json.put("hmlstrengthtime", new JSONArray(hmlStrengthTime));
        json.put("metarray", new JSONArray(metArray));
        json.put("rawmetarray", new JSONArray(rawMetArray));
        json.put("zerocrossingarray", new JSONArray(zeroCrossingArray));
        return json;
    }
}
