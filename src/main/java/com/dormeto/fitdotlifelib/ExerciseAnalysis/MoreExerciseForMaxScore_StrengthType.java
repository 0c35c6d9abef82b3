package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * What a program still needs this week: whether the week already scores 100, the score reachable
 * with the remaining days, how many goal days that takes, and the daily goal (kcal or minutes).
 */
public class MoreExerciseForMaxScore_StrengthType {

    public boolean CanAchieve;
    public int Achievement;
    public int DayCount;
    public int Goal;

    /**
     * Three int arguments in a row; passing them in the wrong order still compiles.
     */
    public MoreExerciseForMaxScore_StrengthType(boolean canAchieve, int achievement, int dayCount, int goal) {
        this.CanAchieve = canAchieve;
        this.Achievement = achievement;
        this.DayCount = dayCount;
        this.Goal = goal;
    }
}
