package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * An exercise program: its strength range in the unit of its StrengthInputType, how many days a
 * week, how many minutes a session and how many sessions a day it asks for. The name and the two
 * flags are the program's own and are not read by the analysis.
 */
public class ExerciseProgram {

    private StrengthInputType strengthInputType;
    /**
     * In the unit of strengthInputType: a level 1 to 3 for STRENGTH, kcal for CALORIE.
     */
    private float strength_From;
    private float strength_To;
    /**
     * Days a week.
     */
    private int times_From;
    private int times_To;
    /**
     * Minutes a session.
     */
    private int minutes_From;
    private int minutes_To;
    /**
     * Sessions a day.
     */
    private int timesAday_From;
    private int timesAday_To;

    /**
     * Values are kept as passed: nothing checks that a From is not above its To. name, flag1 and
     * flag2 are not stored, so no getter returns them.
     */
    public ExerciseProgram(String name, StrengthInputType strengthInputType, float strengthFrom, float strengthTo,
                           int timesFrom, int timesTo, int minutesFrom, int minutesTo,
                           boolean flag1, boolean flag2, int timesAdayFrom, int timesAdayTo) {
        this.strengthInputType = strengthInputType;
        this.strength_From = strengthFrom;
        this.strength_To = strengthTo;
        this.times_From = timesFrom;
        this.times_To = timesTo;
        this.minutes_From = minutesFrom;
        this.minutes_To = minutesTo;
        this.timesAday_From = timesAdayFrom;
        this.timesAday_To = timesAdayTo;
    }

    public StrengthInputType getStrengthInputType() {
        return strengthInputType;
    }

    public float getStrength_From() {
        return strength_From;
    }

    public float getStrength_To() {
        return strength_To;
    }

    public int getTimes_From() {
        return times_From;
    }

    public int getTimes_To() {
        return times_To;
    }

    public int getMinutes_From() {
        return minutes_From;
    }

    public int getMinutes_To() {
        return minutes_To;
    }

    public int getTimesAday_From() {
        return timesAday_From;
    }

    public int getTimesAday_To() {
        return timesAday_To;
    }
}
