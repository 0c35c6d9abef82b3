package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * Where the band is worn. The band's wearing position n (1-based) is entry n - 1.
 */
public enum WearingLocation {
    /**
     * Position 1 is WRIST and 2 is WAIST, so reordering these breaks that mapping.
     */
    WRIST,
    WAIST
}
