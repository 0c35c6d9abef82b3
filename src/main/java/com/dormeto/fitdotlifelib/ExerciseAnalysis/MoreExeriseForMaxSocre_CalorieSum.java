package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * What a CALORIE_SUM program still needs this week: whether the week already scores the maximum,
 * that maximum, and the calories still missing.
 */
public class MoreExeriseForMaxSocre_CalorieSum {

    public boolean CanAchieve;
    public int MaxScore;
    public int Calorie;

    /**
     * maxScore and calorie are both ints; swapping them still compiles.
     */
    public MoreExeriseForMaxSocre_CalorieSum(boolean canAchieve, int maxScore, int calorie) {
        this.CanAchieve = canAchieve;
        this.MaxScore = maxScore;
        this.Calorie = calorie;
    }
}
