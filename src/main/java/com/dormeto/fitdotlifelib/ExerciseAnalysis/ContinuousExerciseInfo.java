/*
 * A plain record with public fields; getTimeSpan gives the session length as EndTime minus
 * StartTime.
 */
package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * One exercise session; times are in milliseconds.
 */
public class ContinuousExerciseInfo {

    public long StartTime;
    public long EndTime;
    public float AverageMET;
    public float MaximumMET;
    public float MinimumMET;
    public int ExceptionSecodsInExercise;

    public long getTimeSpan() {
        return EndTime - StartTime;
    }
}
