package com.dormeto.fitdotlifelib.ExerciseAnalysis;

/**
 * The user as the analysis sees them: weight in kg, height in cm, age in years, sex (MALE or
 * FEMALE).
 */
public class UserInfoForAnalyzer {

    /**
     * Any sex other than MALE is treated as female by getBMR and getMaxMET.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    private float weight;
    private float height;
    private int age;
    private int sex;

    public UserInfoForAnalyzer(float weight, float height, int age, int sex) {
        this.weight = weight;
        this.height = height;
        this.age = age;
        this.sex = sex;
    }

    public float getWeight() {
        return weight;
    }

    public float getHeight() {
        return height;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Basal metabolic rate in kcal a day by the Mifflin-St Jeor equation: 10 x weight + 6.25 x
     * height - 5 x age, plus 5 for men and less 161 for women.
     */
    public int getBMR() {
        // For a man of 70 kg, 175 cm and 30 years: 700 + 1093.75 - 150 + 5 = 1648.75, returned as
        // 1649.
        double bmr = 10 * weight + 6.25 * height - 5 * age + (sex == MALE ? 5 : -161);
        return (int) Math.round(bmr);
    }

    /**
     * Age-predicted maximal METs: 14.7 - 0.11 x age for men (Morris et al.), 14.7 - 0.13 x age for
     * women (Gulati et al.).
     */
    public float getMaxMET() {
        // For a man of 40: 14.7 - 4.4 = 10.3.
        return 14.7f - (sex == MALE ? 0.11f : 0.13f) * age;
    }
}
