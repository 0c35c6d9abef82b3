package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * How getContinuousExercise finds exercise sessions: None takes the whole span as one record,
 * Loosely_AllowedException bridges short out-of-range gaps, Loosely_SumOverXExercise keeps the
 * sessions long enough to be summed.
 */
public enum ContinuousCheckPolicy {
    None,
    Loosely_AllowedException,
    Loosely_SumOverXExercise
}
