package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * Energy of one saving interval, in small calories (cal): (MET - 1) x weight x 17.5 per minute,
 * scaled to the interval, as ExerciseAnalyzer.Calculate_CalorieFromMET states it; none below 1
 * MET.
 *
 * The band's SVM count of one interval becomes MET by one linear rule per wearing location, on
 * counts per minute (cpm = count x 60 / interval):
 *   WRIST: MET = 1 + 0.0004 x cpm
 *   WAIST: MET = 1 + 0.0008 x cpm
 * never below 1 MET. Height, age and sex are not used by these rules.
 */
public class EnergyCalculator {

    private static final float CAL_PER_KG_MET_MINUTE = 17.5f;
    private static final float WRIST_MET_PER_CPM = 0.0004f;
    private static final float WAIST_MET_PER_CPM = 0.0008f;

    private float weight;
    private int dataSavingInterval;
    private WearingLocation wearAt;

    public EnergyCalculator(float weight, int dataSavingInterval, float height, int age, WearingLocation wearAt, int sex) {
        this.weight = weight;
        this.dataSavingInterval = dataSavingInterval;
        this.wearAt = wearAt;
    }

    public int calorieOfMet(float MET) {
        return ExerciseAnalyzer.Calculate_CalorieFromMET(dataSavingInterval, weight, MET);
    }

    /**
     * The MET whose interval energy is the given calories; 1 MET for 0.
     */
    public float metOfCalorie(int calorie) {
        // For 60 kg and a 60 s interval one MET above rest is 60 x 17.5 x 60 / 60 = 1050 cal, so
        // 2100 cal gives 3 MET.
        return 1 + calorie / (weight * CAL_PER_KG_MET_MINUTE * dataSavingInterval / 60f);
    }

    public float metOf(int count) {
        // The interval must be positive: 300 counts in 30 s are 600 cpm, giving 1.24 MET at the
        // wrist and 1.48 at the waist. At 0 the rate is infinite, or NaN for a count of 0.
        float countsPerMinute = count * 60f / dataSavingInterval;
        // Any location but WAIST uses the wrist slope.
        float slope = wearAt == WearingLocation.WAIST ? WAIST_MET_PER_CPM : WRIST_MET_PER_CPM;
        // Negative counts are clamped to 1 MET.
        return Math.max(1f, 1 + slope * countsPerMinute);
    }

    public int calorieOf(int count) {
        return calorieOfMet(metOf(count));
    }
}
