/*
 * Unit tests of ExerciseAnalyzer's arithmetic for one fixed user. They cover conversions between
 * SVM, MET and calories, MET bucketing by strength, distance, and fat and carbohydrate split. They
 * also cover continuous-exercise detection under each policy, weekly achievement and remaining
 * exercise for each program type, and the rank thresholds. The helpers build an analyser from a
 * program with the given strength range, days per week and sample interval in seconds. Expected
 * values are fixed numbers, some traced in comments below.
 */
package com.dormeto.fitdotlifelib.ExerciseAnalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormeto.fitdotlifelib.ExerciseAnalysis.ExerciseAnalyzer.ActivityRank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The user is 70 kg, 175 cm, 40 years, male: BMR 1599 kcal, maximal MET 10.3.
 */
public class ExerciseAnalyzerTest {

    private static final UserInfoForAnalyzer USER = new UserInfoForAnalyzer(70, 175, 40, UserInfoForAnalyzer.MALE);

    /**
     * Builds a program with a 20 to 60 minute duration range and the given strength range and
     * days-per-week range. interval is the sample length in seconds passed to the analyser.
     */
    private static ExerciseAnalyzer analyzer(StrengthInputType type, float from, float to, int timesFrom, int timesTo, int interval) {
        ExerciseProgram program = new ExerciseProgram("p", type, from, to, timesFrom, timesTo, 20, 60, false, false, 1, 1);
        return new ExerciseAnalyzer(program, USER, WearingLocation.WRIST, interval);
    }

    /**
     * A STRENGTH program of 2 to 3 MET on 3 to 5 days.
     */
    private static ExerciseAnalyzer strength(int interval) {
        return analyzer(StrengthInputType.STRENGTH, 2, 3, 3, 5, interval);
    }

    @Test
    public void calorieAndMetConvertBothWays() {
        ExerciseAnalyzer minutes = strength(60);
        // One minute at 2 MET gives 1225, which converts back to 2 MET. Below 1 MET gives 0, and 0
        // converts back to the 1 MET floor.
        assertEquals(1225, minutes.Calculate_CalorieFromMET(2.0f));
        assertEquals(2.0f, minutes.Calculate_METbyCaloire(1225), 1e-6);
        assertEquals(0, minutes.Calculate_CalorieFromMET(0.5f));
        assertEquals(1.0f, minutes.Calculate_METbyCaloire(0), 0);
        assertEquals(3.0f, minutes.Calculate_MET(5000), 1e-6);
        assertEquals(1.0f, minutes.Calculate_MET(0), 0);
        assertEquals(2450, minutes.Calcuate_Calorie(5000));

        ExerciseAnalyzer waist = new ExerciseAnalyzer(minutes.getProgram(), USER, WearingLocation.WAIST, 60);
        // The same SVM gives 5 MET at the waist but 3 MET at the wrist, so the wearing location
        // changes the scale.
        assertEquals(5.0f, waist.Calculate_MET(5000), 1e-6);

        ExerciseAnalyzer tenSeconds = strength(10);
        assertEquals(2.2f, tenSeconds.Calculate_MET(500), 1e-6);
        // A 10-second sample at 3 MET gives 408, the same as the static form taking seconds,
        // weight and MET directly.
        assertEquals(408, tenSeconds.Calculate_CalorieFromMET(3.0f));
        assertEquals(408, ExerciseAnalyzer.Calculate_CalorieFromMET(10, 70f, 3f));
    }

    @Test
    public void minutesForEachStrengthCountsAPartialMinuteOfThirtySeconds() {
        // 1.2 and 0 both fall in the first bucket, and 2.0, 4.0 and 7.0 each in one of the next
        // three.
        assertArrayEquals(new int[]{2, 1, 1, 1}, strength(60).MinutesforEachStrength(new float[]{1.2f, 2.0f, 4.0f, 7.0f, 0}));
        float[] nineSamples = new float[9];
        Arrays.fill(nineSamples, 4.0f);
        // Nine 10-second samples are 90 s, counted as 2 minutes since the 30 s remainder counts.
        // Eight are 80 s, whose 20 s remainder is dropped, giving 1.
        assertArrayEquals(new int[]{0, 0, 2, 0}, strength(10).MinutesforEachStrength(nineSamples));
        assertArrayEquals(new int[]{0, 0, 1, 0}, strength(10).MinutesforEachStrength(Arrays.copyOf(nineSamples, 8)));
    }

    @Test
    public void aNewStrengthScaleReplacesEveryThreshold() {
        ExerciseAnalyzer analyzer = strength(60);
        analyzer.setStrengthMETScale(new float[]{2.0f, 4.0f, 8.0f});
        // With the scale 2, 4, 8, 7.0 falls in the third bucket instead of the fourth.
        assertArrayEquals(new int[]{0, 0, 1, 0}, analyzer.MinutesforEachStrength(new float[]{7.0f}));
    }

    @Test
    public void averageMetSkipsValuesBelowOne() {
        // 0.5 is skipped but 1.0 is kept: (1.0 + 2.0 + 2.7037) / 3 = 1.901. When nothing is left
        // the result is 0.
        assertEquals(1.901f, strength(60).CalculateAverageMET(new float[]{0.5f, 1.0f, 2.0f, 2.7037f}), 1e-6);
        assertEquals(0f, strength(60).CalculateAverageMET(new float[]{0, 0}), 0);
    }

    @Test
    public void distanceFollowsThePiecewiseSpeeds() {
        assertEquals(0.3375, ExerciseAnalyzer.getDistanceFromMETArray(mets(0, 1, 3, 5, 10), 60), 1e-6);
        assertEquals(0.0875, ExerciseAnalyzer.getDistanceFromMETArray(mets(1.5f, 3), 60), 1e-6);
        // Dropping the 1.5 MET minute takes 0.0175 off the distance, 0.0875 against 0.07.
        assertEquals(0.07, ExerciseAnalyzer.getDistanceFromMETArray_over2MET(mets(1.5f, 3), 60), 1e-6);
    }

    @Test
    public void fatAndCarbohydrateSplitTheEnergyByTheShareOfMaximalMet() {
        FatAndCarbonhydrateConsumtion minute = strength(60).getFatandCarbonhydrate(mets(3), 60);
        assertEquals(0.145326, minute.getFatBurned(), 1e-5);
        assertEquals(0.262692, minute.getCarbonhydrateBurned(), 1e-5);

        // 20-second samples are averaged into minutes, a 0 counting as 1 MET.
        FatAndCarbonhydrateConsumtion averaged = strength(60).getFatandCarbonhydrate(mets(2, 0, 4), 20);
        assertEquals(0.105330, averaged.getFatBurned(), 1e-5);
        assertEquals(0.155584, averaged.getCarbonhydrateBurned(), 1e-5);
    }

    @Test
    public void continuousExerciseForEachPolicy() {
        ExerciseAnalyzer analyzer = strength(60);

        List<ContinuousExerciseInfo> none = analyzer.getContinuousExercise(ContinuousCheckPolicy.None,
                new float[]{1, 4, 5, 1, 3}, 1000, 3, 60, 60, 0);
        assertEquals(1, none.size());
        assertEquals(300000, none.get(0).getTimeSpan());
        assertEquals(4.0f, none.get(0).AverageMET, 1e-6);
        assertEquals(5.0f, none.get(0).MaximumMET, 0);

        List<ContinuousExerciseInfo> bridged = analyzer.getContinuousExercise(ContinuousCheckPolicy.Loosely_AllowedException,
                new float[]{4, 4, 1, 4, 1, 1, 5}, 0, 2, 60, 60, 0);
        assertEquals(2, bridged.size());
        assertEquals(240000, bridged.get(0).EndTime);
        assertEquals(3.25f, bridged.get(0).AverageMET, 1e-6);
        assertEquals(60, bridged.get(0).ExceptionSecodsInExercise);
        assertEquals(1.0f, bridged.get(0).MinimumMET, 0);
        assertEquals(360000, bridged.get(1).StartTime);
        assertEquals(60000, bridged.get(1).getTimeSpan());

        List<ContinuousExerciseInfo> summed = analyzer.getContinuousExercise(ContinuousCheckPolicy.Loosely_SumOverXExercise,
                new float[]{4, 4, 4, 1, 4, 1}, 0, 1, 60, 60, 120);
        assertEquals(1, summed.size());
        assertEquals(180000, summed.get(0).getTimeSpan());
    }

    @Test
    public void unitsShorterThanTheSavingIntervalSpanOneInterval() {
        ExerciseAnalyzer analyzer = strength(60);
        List<ContinuousExerciseInfo> none = analyzer.getContinuousExercise(ContinuousCheckPolicy.None,
                new float[]{1, 4, 5, 1, 3}, 1000, 3, 0, 60, 0);
        assertEquals(4.0f, none.get(0).AverageMET, 1e-6);

        List<ContinuousExerciseInfo> bridged = analyzer.getContinuousExercise(ContinuousCheckPolicy.Loosely_AllowedException,
                new float[]{4, 4, 1, 4, 1, 1, 5}, 0, 2, 30, 60, 0);
        assertEquals(2, bridged.size());
        assertEquals(240000, bridged.get(0).EndTime);
        assertEquals(360000, bridged.get(1).StartTime);
        assertEquals(60000, bridged.get(1).getTimeSpan());
    }

    @Test
    public void calorieSumProgramWeekAndWhatIsMissing() {
        ExerciseAnalyzer analyzer = analyzer(StrengthInputType.CALORIE_SUM, 2000, 3000, 7, 7, 60);
        // 1500 of the 2000 kcal lower bound is 75 %, and 2500 lies in range for 100 %. 500 kcal is
        // still missing.
        assertEquals(75, analyzer.CalculateWeekAchievement_CalorieSum(1500));
        assertEquals(100, analyzer.CalculateWeekAchievement_CalorieSum(2500));
        MoreExeriseForMaxSocre_CalorieSum missing = analyzer.getNeedMoreExercise(1500);
        assertFalse(missing.CanAchieve);
        assertEquals(500, missing.Calorie);
        assertTrue(analyzer.getNeedMoreExercise(2500).CanAchieve);
        // The calorie-per-day query gives null for a calorie-sum program, as the sum query does
        // for a calorie program below.
        assertNull(analyzer.getNeedMoreExercise_Calorie(Arrays.asList(100)));
    }

    @Test
    public void calorieProgramWeekAndTheGoalDaysStillNeeded() {
        ExerciseAnalyzer analyzer = analyzer(StrengthInputType.CALORIE, 300, 600, 3, 5, 60);
        // One day in range, one at 50 %, one over: two days done of three, the partial day rounded down.
        assertEquals(82, analyzer.CalculateWeekAchievement_Calorie(Arrays.asList(300, 150, 700)));
        // With one of three days met, two more days at the 300 kcal lower bound are needed to
        // reach 100.
        MoreExerciseForMaxScore_StrengthType more = analyzer.getNeedMoreExercise_Calorie(Arrays.asList(300, 150));
        assertFalse(more.CanAchieve);
        assertEquals(100, more.Achievement);
        assertEquals(2, more.DayCount);
        assertEquals(300, more.Goal);
        assertNull(analyzer.getNeedMoreExercise(1500));
    }

    @Test
    public void bmrProgramTakesItsStrengthAsAShareOfTheBmr() {
        ExerciseAnalyzer analyzer = analyzer(StrengthInputType.VS_BMR, 30, 50, 3, 5, 60);
        assertEquals(1599, USER.getBMR());
        // The bounds are 30 % and 50 % of the 1599 BMR, cut to whole kcal: 479.7 gives 479 and
        // 799.5 gives 799.
        assertEquals(479, analyzer.getCalorieFrom());
        assertEquals(799, analyzer.getCalorieTo());
        assertEquals(479f, analyzer.GetFromStrength(), 0);
        assertEquals(49, analyzer.CalculateWeekAchievement_VS_BMR(Arrays.asList(480, 240)));
        // A VS_BMR program gives the same weekly result through the calorie method as through its
        // own.
        assertEquals(49, analyzer.CalculateWeekAchievement_Calorie(Arrays.asList(480, 240)));
        MoreExerciseForMaxScore_StrengthType more = analyzer.getNeedMoreExercise_VS_BMR(Arrays.asList(480, 240));
        assertEquals(479, more.Goal);
        assertEquals(2, more.DayCount);
        assertEquals(100, more.Achievement);
    }

    @Test
    public void strengthProgramWeekFromMinutesAndSessions() {
        ExerciseAnalyzer analyzer = strength(60);
        // The same shape as the calorie case: 25 minutes in range, 10 at half of 20, and 70 over
        // 60 give 82.
        assertEquals(82, analyzer.CalcuateWeekAchieveByMinutesList(ContinuousCheckPolicy.Loosely_AllowedException,
                Arrays.asList(Arrays.asList(25), Arrays.asList(10), Arrays.asList(70))));
        // The sum policy adds sessions over ten minutes, else takes the longest.
        assertEquals(46, analyzer.CalcuateWeekAchieveByMinutesList(ContinuousCheckPolicy.Loosely_SumOverXExercise,
                Arrays.asList(Arrays.asList(5, 12, 15), Arrays.asList(5, 8))));
        assertEquals(82, analyzer.CalcuateWeekAchieve(ContinuousCheckPolicy.Loosely_AllowedException,
                Arrays.asList(sessions(25), sessions(10), sessions(70))));

        // With one of three days met, two more days of the 20-minute lower bound are needed.
        MoreExerciseForMaxScore_StrengthType more = analyzer.getNeedMoreExercise(ContinuousCheckPolicy.Loosely_AllowedException, Arrays.asList(25, 10));
        assertEquals(2, more.DayCount);
        assertEquals(20, more.Goal);
        assertEquals(100, more.Achievement);
    }

    @Test
    public void ranksUseTheirThresholds() {
        assertEquals(ActivityRank.NORMAL, ExerciseAnalyzer.fatRank(70, 30));
        assertEquals(ActivityRank.GOOD, ExerciseAnalyzer.distanceRank(12.5));
        // The calorie rank changes between 448 and 480 kcal for this user, and strengthOverLight
        // changes between 45 and 46.
        assertEquals(ActivityRank.VERYGOOD, ExerciseAnalyzer.calorieRank(USER, 480));
        assertEquals(ActivityRank.GOOD, ExerciseAnalyzer.calorieRank(USER, 448));
        assertEquals(ActivityRank.GOOD, ExerciseAnalyzer.strengthOverLight(45));
        assertEquals(ActivityRank.VERYGOOD, ExerciseAnalyzer.strengthOverLight(46));
        assertEquals(ActivityRank.NORMAL, ExerciseAnalyzer.averageMETRank(1.35f));
        assertEquals(ActivityRank.NOTGOOD, ActivityRank.getActivityRank(5));
        assertEquals(1.5f, ActivityRank.averageMET_Over1MET(mets(2, 2, 2), 10), 1e-6);
    }

    private static List<Float> mets(float... values) {
        List<Float> list = new ArrayList<>();
        for (float value : values) list.add(value);
        return list;
    }

    /**
     * A one-session list whose EndTime is the given minutes in ms, its StartTime left at the
     * default, so the session spans that many minutes.
     */
    private static List<ContinuousExerciseInfo> sessions(int minutes) {
        ContinuousExerciseInfo info = new ContinuousExerciseInfo();
        info.EndTime = minutes * 60000L;
        return Arrays.asList(info);
    }
}
