/*
 * Holds a fat and a carbohydrate amount in grams, set by the constructor and read back through its
 * two getters.
 */
package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * Fat and carbohydrate burned, in grams.
 */
public class FatAndCarbonhydrateConsumtion {

    float fat;
    float carbohydrate;

    public FatAndCarbonhydrateConsumtion(float fat, float carbohydrate) {
        this.fat = fat;
        this.carbohydrate = carbohydrate;
    }

    public float getFatBurned() {
        return fat;
    }

    public float getCarbonhydrateBurned() {
        return carbohydrate;
    }
}
