package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * How a program states its strength: a level (1 to 3), an RPE, a share of VO2max or of the VO2
 * reserve, calories a day, a calorie sum for the week, or a share of the BMR.
 */
public enum StrengthInputType {
    STRENGTH,
    RPE,
    VO2MAX,
    VO2R,
    CALORIE,
    CALORIE_SUM,
    VS_BMR
}
