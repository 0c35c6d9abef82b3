/*
 * Turns a user's activity data into scores for one exercise program: calories, distance, minutes
 * per strength band, continuous exercise bouts, fat and carbohydrate use, weekly achievement
 * percentages and activity ranks. The constructor reads the program's strength input type and
 * fixes either a kilocalorie range or a MET range, which later methods read. It also builds an
 * EnergyCalculator for the instance's sampling interval, and the calorie and MET wrappers delegate
 * to it. The weekly achievement methods sort each day into over, success or partial and pass the
 * counts to calculateAchievement. The getNeedMoreExercise variants append simulated goal days
 * until that score reaches 100, and getContinuousExercise groups in-range MET windows into bouts
 * using metFrom and metTo.
 */
package com.dormeto.fitdotlifelib.ExerciseAnalysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance is bound to one program, one user, one wearing location and one sampling interval
 * for its whole life; the MET or kilocalorie bounds are fixed once in the constructor and never
 * recomputed.
 */
public class ExerciseAnalyzer {

    private UserInfoForAnalyzer userInfo;
    private ExerciseProgram program;
    private WearingLocation wearLocation;
    /**
     * Seconds between consecutive MET samples. Several methods divide 60 or the sample count by
     * it, so it must be positive; values that do not divide 60 make the per-minute groupings
     * truncate (for example 60 / 7 gives 8 samples per minute).
     */
    private int dataSavingInterval;

    /**
     * Ascending MET thresholds. For STRENGTH programs level k reads entry k - 1, and
     * strengthLevelOf treats them as band edges, so the defaults give the bands below 1.5, 1.5 to
     * 3, 3 to 6 and 6 or above.
     */
    private float[] strengthMETScale = new float[] {1.5f, 3.0f, 6.0f};

    /**
     * Left as NaN for the calorie-based input types. Every comparison with NaN is false, so for
     * those programs getContinuousExercise never finds an in-range window.
     */
    private double metFrom = Double.NaN;
    private double metTo = Double.NaN;
    /**
     * Assigned only for VS_BMR, CALORIE and CALORIE_SUM programs; for every other type they keep
     * the default 0, and GetFromStrength reads calorieFrom only for VS_BMR.
     */
    private int calorieFrom;
    private int calorieTo;

    /**
     * Uses the instance's own sampling interval; getFatandCarbonhydrate does not use it and builds
     * a separate calculator with a 60 second interval instead.
     */
    private EnergyCalculator calculator;

    public ExerciseProgram getProgram() {
        return program;
    }

    public UserInfoForAnalyzer getUserInfo() {
        return userInfo;
    }

    public double getMetFrom() {
        return metFrom;
    }

    public double getMetTo() {
        return metTo;
    }

    public WearingLocation getWearAt() {
        return wearLocation;
    }

    public int getDataSavingInterval() {
        return dataSavingInterval;
    }

    public int getCalorieFrom() {
        return calorieFrom;
    }

    public int getCalorieTo() {
        return calorieTo;
    }

    /**
     * The fields are assigned before the range is computed because convertStrengthToMET reads
     * program, userInfo and metFrom through the instance. Calling setStrengthMETScale afterwards
     * does not change metFrom or metTo, only the bands used by strengthLevelOf.
     */
    public ExerciseAnalyzer(ExerciseProgram program, UserInfoForAnalyzer userInfo, WearingLocation wearAt, int dataSavingInterval)
    {
        this.program = program;
        this.userInfo = userInfo;
        this.wearLocation = wearAt;
        this.dataSavingInterval = dataSavingInterval;

        //칼로리 기반 강도 타입인 경우 칼로리 범위를 계산한다.
        if(this.program.getStrengthInputType() == StrengthInputType.VS_BMR ||
                this.program.getStrengthInputType() == StrengthInputType.CALORIE ||
                this.program.getStrengthInputType() == StrengthInputType.CALORIE_SUM)
        {
            // Worked example: a BMR of 1500 with strength 20 to 30 gives calorieFrom (int)(1500 *
            // 20 / 100) = 300 and calorieTo 450.
            if(this.program.getStrengthInputType() == StrengthInputType.VS_BMR)
            {
                // VS_BMR strength values are percentages of the BMR, as in the weekly VS_BMR
                // methods.
                calorieFrom = (int)(userInfo.getBMR() * program.getStrength_From() / 100);
                calorieTo = (int)(userInfo.getBMR() * program.getStrength_To() / 100);
            }
            else
            {
                // For CALORIE and CALORIE_SUM the strength values are already kilocalories; the
                // casts truncate any fraction toward zero.
                calorieFrom = (int)program.getStrength_From();
                calorieTo = (int)program.getStrength_To();
            }
        }
        else
        {
            // convertStrengthToMET picks the conversion from the program's input type: scale
            // levels for STRENGTH, the RPE mapping, a share of the user's maximum MET for VO2MAX
            // and VO2R, and the raw value for any other type.
            metFrom = convertStrengthToMET(this.program.getStrength_From());
            metTo = convertStrengthToMET(this.program.getStrength_To());

            // For STRENGTH the upper bound is replaced. A level above 2 has no next threshold, so
            // metTo becomes 99. Otherwise the scale entry at the level's own index, which is the
            // next band's threshold, caps the range. For example, level 1 with the default scale
            // gives metTo 3.0.
            if(this.program.getStrengthInputType() == StrengthInputType.STRENGTH)
            {
                float strengthTo = this.program.getStrength_To();
                if(strengthTo > 2.0f)
                {
                    metTo = 99.0;
                }
                else
                {
                    metTo = strengthMETScale[(int)strengthTo];
                }
            }
        }
        // The user's weight, height, age, sex and wearing location are fixed into the calculator
        // here, so later changes to those values through userInfo do not reach it.
        calculator = new EnergyCalculator(
                this.userInfo.getWeight(),
                this.dataSavingInterval,
                this.userInfo.getHeight(),
                this.userInfo.getAge(),
                wearAt,
                userInfo.getSex());
    }


    /**
     * MET값 배열을 이용하여 거리를 구하는 함수이다.
     * @return 거리
     */
    public static double getDistanceFromMETArray(List<Float> metsArray, int seconds)
    {
        double distance = 0;
        // samplesPerHour turns a per-hour rate into the share covered by one sample, so 10 second
        // samples give 360. seconds must be between 1 and 3600, because a larger value makes this
        // 0 and the divisions below yield infinity.
        final int samplesPerHour = 3600 / seconds;

        for(Float met : metsArray){
            // Samples of exactly 0 or 1 MET add nothing. Other samples use one of three linear
            // pieces of MET. For example, MET 5 with 60 second samples falls in the middle piece
            // and adds (3.975 + 5 * 0.525) / 60 = 0.11. Each Float is unboxed for the comparisons,
            // so a null element throws NullPointerException.
            if (met != 0 && met != 1){
                if(met < 3.857142857){
                    distance += (met - 1) * 2.1 / samplesPerHour;
                }else if(met < 9.571428571){
                    distance += (3.975 + met*0.525) / samplesPerHour;
                }else{
                    distance += (met - 1) * 1.05 / samplesPerHour;
                }
            }
        }
        return distance;
    }

    /**
     * MET값 배열을 이용하여 Over 2MET 거리를 구하는 함수이다.
     */

    public static double getDistanceFromMETArray_over2MET(List<Float> metsArray, int seconds)
    {
        double distance = 0;
        final int samplesPerHour = 3600 / seconds;

        for(Float met : metsArray){
            // Uses the same three pieces and the same per-sample scaling as
            // getDistanceFromMETArray, but a sample contributes only when it is 2 MET or more.
            if (met != 0 && !(met < 2)){
                if(met < 3.857142857){
                    distance += (met - 1) * 2.1 / samplesPerHour;
                }else if(met < 9.571428571){
                    distance += (3.975 + met*0.525) / samplesPerHour;
                }else{
                    distance += (met - 1) * 1.05 / samplesPerHour;
                }
            }
        }
        return distance;
    }

    /**
     * 강도 타입이 STRENGTH인경우, 1~3의 값에 대한 MET점수를 설정한다.
     */
    public void setStrengthMETScale(float[] scale)
    {
        // Up to strengthMETScale.length entries of the scale are replaced; extra input values are
        // ignored.
        int count = 0;
        for(int i=0;i<scale.length;i++)
        {
            count++;
            if(count > strengthMETScale.length) break;
            // Entries are overwritten in place, so a shorter input leaves the remaining defaults
            // as they are; for example, {2.0} turns the scale into {2.0, 3.0, 6.0}. Any values
            // must stay ascending for strengthLevelOf to find the right band.
            strengthMETScale[i] = scale[i];
        }
    }

    /**
     * 칼로리 소모량을 계산하는 함수이다.
     */
    public int Calcuate_Calorie(int count)
    {
        // Delegates to the calculator built in the constructor, so the count is interpreted with
        // the instance's own sampling interval and user data.
        return this.calculator.calorieOf(count);
    }

    /**
     * This wrapper and the two below share the same calculator, and none of them read the
     * program's strength range or its input type.
     */
    public float Calculate_MET(int count)
    {
        return this.calculator.metOf(count);
    }

    public float Calculate_METbyCaloire(int calorie)
    {
        return this.calculator.metOfCalorie(calorie);
    }

    public int Calculate_CalorieFromMET(float MET)
    {
        return this.calculator.calorieOfMet(MET);
    }

    public static int Calculate_CalorieFromMET(int dataSavingInterval, float avgWeight, float meanOfExercise)
    {
        int totalCalorie = 0;

        // Below 1 MET the result is 0. Otherwise kcal = (MET - 1) * weight * 17.5 / (60 /
        // interval), with 60 / interval computed as an integer. For example, interval 10, weight
        // 70 and MET 3 give 2 * 1225 / 6 = 408.33, which is rounded to 408. An interval above 60
        // makes the integer quotient 0.
        if(meanOfExercise >= 1)
        {
            float rest_Energy_kcal = (meanOfExercise - 1) / (60/dataSavingInterval / (avgWeight*17.5f));
            totalCalorie = Math.round(rest_Energy_kcal);
        }
        return totalCalorie;
    }

    /**
     * CalorieSum타입인 경우, 프로그램에서 제공되어야만 하는 추가 운동량에 대하여 구한다.
     */
    public MoreExeriseForMaxSocre_CalorieSum getNeedMoreExercise(int caloriesum)
    {
        // Returns null for every input type other than CALORIE_SUM, so callers must check the
        // result before using it.
        if(program.getStrengthInputType() != StrengthInputType.CALORIE_SUM){
            return null;
        }

        int achievement = CalculateWeekAchievement_CalorieSum(caloriesum);

        boolean canAchieve = false;
        int currentCalorie = 0;
        // Either the weekly sum already scores 100, or the gap to Strength_From is reported in
        // kilocalories. For example, a goal of 2000 with a sum of 1500 leaves 500.
        if(achievement == 100){
            canAchieve = true;
        }
        else{
            currentCalorie = (int)(program.getStrength_From() - caloriesum);
        }

        // The second argument is a fixed 100 rather than the computed achievement.
        MoreExeriseForMaxSocre_CalorieSum result = new MoreExeriseForMaxSocre_CalorieSum(canAchieve, 100, currentCalorie);
        return result;
    }

    public MoreExerciseForMaxScore_StrengthType getNeedMoreExercise_VS_BMR(List<Integer> calories)
    {
        if(program.getStrengthInputType() != StrengthInputType.VS_BMR)
        {
            return null;
        }

        // calories holds one total per day so far this week, with today last. restDay counts today
        // plus the days still to come, so 3 entries give 7 - 3 + 1 = 5. The list must not be
        // empty, because today's entry is read below.
        int recentAchievement = CalculateWeekAchievement_VS_BMR(calories);
        int restDay = 7 - calories.size() + 1;

        boolean canAchieve = false;
        int achievement = recentAchievement;
        int dayCount = 0;
        // The daily goal is the lower bound scaled by BMR; for example, BMR 1500 with strength 20
        // gives 300 kcal per simulated day.
        int calorieGoal = (int)(program.getStrength_From() * userInfo.getBMR() / 100);

        if(recentAchievement == 100)
        {
            canAchieve = true;
        }
        else
        {
            List<Integer> today_calories = new ArrayList<Integer>();
            today_calories.addAll(calories);
            int calorieFrom = (int)(userInfo.getBMR() * program.getStrength_From()/ 100);

            // If today already reaches the lower bound, it stays in the list as a success and one
            // fewer day remains to fill. Otherwise today's partial total is removed, and today
            // becomes one of the days the simulation fills with the goal.
            if(today_calories.get(today_calories.size() - 1) < calorieFrom)
            {
                today_calories.remove(calories.size()-1);

            }
            else
            {
                restDay = restDay - 1;
            }

            //더 추가해야할 운동량이 없는 경우.
            if(restDay == 0)
            {
                achievement = recentAchievement;
            }
            else
            {
                // Appends one goal day at a time and rescores the whole copied list, stopping at
                // the first score of 100. dayCount is then the number of days added, or restDay if
                // 100 is never reached. The caller's list is not modified because the work happens
                // on a copy.
                for(int i=0;i<restDay;i++)
                {
                    dayCount++;
                    today_calories.add(calorieGoal);

                    achievement = CalculateWeekAchievement_VS_BMR(today_calories);


                    if(achievement == 100){
                        break;
                    }
                }
            }
        }
        // achievement holds the score after the last simulated day, or the current score when no
        // day was added.
        MoreExerciseForMaxScore_StrengthType result = new MoreExerciseForMaxScore_StrengthType(canAchieve, achievement, dayCount, calorieGoal);
        return result;
    }

    /**
     * Follows the same steps as getNeedMoreExercise_VS_BMR, except that Strength_From is used
     * directly as the daily goal in kilocalories and the scoring goes through
     * CalculateWeekAchievement_Calorie.
     */
    public MoreExerciseForMaxScore_StrengthType getNeedMoreExercise_Calorie(List<Integer> calories)
    {
        if(program.getStrengthInputType() != StrengthInputType.CALORIE)
        {
            return null;
        }

        int recentAchievement = CalculateWeekAchievement_Calorie(calories);
        int restDay = 7 - calories.size() + 1;

        boolean canAchieve = false;
        int achievement = recentAchievement;
        int dayCount = 0;
        int calorieGoal = (int)program.getStrength_From();

        if(recentAchievement == 100)
        {
            canAchieve = true;
        }
        else
        {
            List<Integer> today_calories = new ArrayList<Integer>();
            today_calories.addAll(calories);

            if(today_calories.get(today_calories.size() - 1) < program.getStrength_From())
            {
                today_calories.remove(calories.size()-1);

            }
            else
            {
                restDay = restDay - 1;
            }

            //더 추가해야할 운동량이 없는 경우.
            if(restDay == 0)
            {
                achievement = recentAchievement;
            }
            else
            {
                for(int i=0;i<restDay;i++)
                {
                    dayCount++;
                    today_calories.add(calorieGoal);

                    achievement = CalculateWeekAchievement_Calorie(today_calories);


                    if(achievement == 100){
                        break;
                    }
                }
            }
        }
        MoreExerciseForMaxScore_StrengthType result = new MoreExerciseForMaxScore_StrengthType(canAchieve, achievement, dayCount, calorieGoal);
        return result;
    }

    /**
     * Sum 타입과 칼로리 타입의 경우를 제외한 모든 강도에 대하여
     * 프로그램에서 제공되어야만 하는 최소 추가 운동량에 대하여 구한다.
     */
    public MoreExerciseForMaxScore_StrengthType getNeedMoreExercise(ContinuousCheckPolicy checkPolicy, List<Integer> minutes)
    {
        // Returns null only for CALORIE and CALORIE_SUM; every other type, VS_BMR included, is
        // scored on minutes.
        if(program.getStrengthInputType() == StrengthInputType.CALORIE ||
                program.getStrengthInputType() == StrengthInputType.CALORIE_SUM){
            return null;
        }

        // Each day's single minute value is wrapped as a one-session day, so that
        // CalcuateWeekAchieveByMinutesList can score it with the same per-session rules it applies
        // to real session lists.
        List<List<Integer>> convertedMinutes = new ArrayList<List<Integer>>();
        for(int i=0;i<minutes.size();i++)
        {
            List<Integer> child = new ArrayList<Integer>();
            child.add(minutes.get(i));

            convertedMinutes.add(child);
        }

        int recentAchievement = CalcuateWeekAchieveByMinutesList(checkPolicy, convertedMinutes);
        // Unlike the calorie variants, restDay here excludes today, so 3 entries give 4. When it
        // is 0 and the score is below 100, nothing is simulated and dayCount stays 0.
        int restDay = 7 - minutes.size();

        int timeGoal = program.getMinutes_From();
        int exerciseGoal = program.getTimesAday_From();

        boolean canAchieve = false;
        int achievement = recentAchievement;
        int dayCount = 0;

        if(recentAchievement == 100)
        {
            canAchieve = true;
        }
        else if(restDay == 0) //해당 주에 마지막 일이면서, 달성하지 못한 경우.
        {

        }
        else
        {
            List<List<Integer>> todayMinutesList = new ArrayList<List<Integer>>();
            todayMinutesList.addAll(convertedMinutes);

            // Today counts as done only when at least TimesAday_From of its sessions reach
            // Minutes_From. Since today holds a single converted session, a TimesAday_From of 2 or
            // more always drops today, and today is then simulated as one of the goal days.
            List<Integer> todaysMinutes = todayMinutesList.get(todayMinutesList.size() - 1);
            int timesOfMeetingGoal = 0;

            for(int i=0;i<todaysMinutes.size();i++)
            {
                if(todaysMinutes.get(i) >= timeGoal)
                {
                    timesOfMeetingGoal = timesOfMeetingGoal + 1;
                }
            }

            if(timesOfMeetingGoal < exerciseGoal)
            {
                todayMinutesList.remove(todayMinutesList.size() - 1);
                restDay = restDay + 1;
            }

            for(int i=0;i<restDay;i++)
            {
                dayCount = dayCount + 1;

                // Each simulated day holds TimesAday_From sessions of exactly Minutes_From
                // minutes.
                List<Integer> dayMinutes = new ArrayList<Integer>();
                for(int j=0;j<exerciseGoal;j++)
                {
                    dayMinutes.add(timeGoal);
                }

                todayMinutesList.add(dayMinutes);
                achievement = CalcuateWeekAchieveByMinutesList(checkPolicy, todayMinutesList);


                if(achievement == 100){
                    break;
                }
            }
        }
        // timeGoal is passed in the slot where the calorie variants pass calorieGoal.
        MoreExerciseForMaxScore_StrengthType result = new MoreExerciseForMaxScore_StrengthType(canAchieve, achievement, dayCount, timeGoal);
        return result;
    }

    /**
     * Scores a week in which each inner list holds one day's session minutes. It uses the same
     * three policy branches as CalcuateWeekAchieve, but takes the minutes directly instead of
     * deriving them from exercise time spans.
     */
    public int CalcuateWeekAchieveByMinutesList(ContinuousCheckPolicy checkPolicy, List<List<Integer>> dayMinutesList){
        int timesAday_From = program.getTimesAday_From();
        int timesAday_To = program.getTimesAday_To();
        int minutes_To = program.getMinutes_To();
        int minutes_From = program.getMinutes_From();

        // Each day ends up in exactly one place: the over count, the day_success count, or a
        // partial percentage in week_achievement. calculateAchievement then combines the three
        // into the weekly score.
        int achievement;
        int day_success =0;
        int over = 0;

        ArrayList<Integer> week_achievement = new ArrayList<Integer>();

        // Under Loosely_SumOverXExercise, only sessions longer than 10 minutes are summed, and the
        // day is judged on that sum. If no session exceeds 10 minutes, the longest one is used
        // instead. For example, {5, 12, 15} is judged as 27 minutes, while {5, 8} is judged as 8.
        if(checkPolicy == ContinuousCheckPolicy.Loosely_SumOverXExercise)
        {
            //dayMinutesList에서 요일별 시간을 선택.
            for(int i=0;i<dayMinutesList.size();i++)
            {
                List<Integer> dayMinutes = dayMinutesList.get(i);

                int dayMinutes_sum=0;
                int maxmin = 0;

                for(int j=0;j<dayMinutes.size();j++)
                {
                    int currentMinute = dayMinutes.get(j);

                    if(maxmin < currentMinute)
                    {
                        maxmin = currentMinute;
                    }

                    if(currentMinute > 10)
                    {
                        dayMinutes_sum = dayMinutes_sum + currentMinute;
                    }
                }

                if(dayMinutes_sum != 0)
                {
                    maxmin = dayMinutes_sum;
                }

                if(maxmin > minutes_To)
                {
                    over = over+1;

                }
                else if(maxmin >= minutes_From)
                {
                    day_success = day_success+1;
                }
                else
                {
                    // A partial day scores its share of Minutes_From, rounded to the nearest
                    // percent; for example, 20 of 30 minutes gives 67.
                    achievement = (int) Math.round((((double)maxmin * 100 / minutes_From)));
                    week_achievement.add(achievement);
                }
            }
        }
        else if(timesAday_From == 1 && timesAday_To == 1)
        {
            //dayMinutesList에서 요일별 시간을 선택.
            for(int i=0;i<dayMinutesList.size();i++)
            {
                // With exactly one session a day required, any session above Minutes_To marks the
                // whole day as over, even if another session is in range. Otherwise one or more
                // in-range sessions make the day a success, and a failed day keeps only its best
                // partial percentage.
                List<Integer> dayMinutes = dayMinutesList.get(i);

                int maxmin = 0;
                int over_sum = 0;
                int thre_sum = 0;

                for(int j=0;j<dayMinutes.size();j++)
                {
                    int currentMinute = dayMinutes.get(j);

                    if(currentMinute > minutes_To)
                    {
                        over_sum = over_sum+1;
                    }
                    else if(currentMinute >= minutes_From)
                    {
                        thre_sum = thre_sum + 1;
                    }
                    else
                    {
                        achievement = (int) Math.round((((double) currentMinute * 100 / minutes_From)));

                        if(achievement >maxmin )
                        {
                            maxmin = achievement;
                        }
                    }
                }

                if(over_sum > 0)
                {
                    over = over+1;
                }
                else if (thre_sum ==1){
                    day_success = day_success+1;
                }
                else if (thre_sum >1){
                    day_success = day_success+1;
                }
                else
                {
                    week_achievement.add(maxmin);
                }
            }
        }
        else
        {
            //dayMinutesList에서 요일별 시간을 선택.
            for(int i=0;i<dayMinutesList.size();i++)
            {
                // In the general case each day's partial percentages are collected in list, which
                // starts to replace entries once it holds TimesAday_To values.
                List<Integer> dayMinutes = dayMinutesList.get(i);
                ArrayList<Integer> list = new ArrayList<Integer>();

                int minimumOfList = 100;
                int over_sum = 0;
                int thre_sum = 0;

                for(int j=0;j<dayMinutes.size();j++)
                {
                    int currentMinute = dayMinutes.get(j);

                    if(currentMinute > minutes_To)
                    {
                        over_sum = over_sum + 1;
                    }
                    else if(currentMinute >= minutes_From)
                    {
                        thre_sum = thre_sum + 1;
                    }
                    else
                    {
                        //달성률
                        achievement = (int) Math.round((((double) currentMinute * 100 / minutes_From)));

                        if(list.size() < timesAday_To)
                        {
                            list.add(achievement);

                            if(achievement < minimumOfList)
                            {
                                minimumOfList = achievement;
                            }
                        }
                        else
                        {
                            if(achievement > minimumOfList)
                            {
                                for(int k=0;k<list.size();k++)
                                {
                                    int value = list.get(k);
                                    if(value < minimumOfList)
                                    {
                                        list.remove(k);
                                    }
                                }

                                list.add(achievement);

                                minimumOfList = 0;

                                for(int k=0;k<list.size();k++)
                                {
                                    int value = list.get(k);
                                    if(value < minimumOfList)
                                    {
                                        minimumOfList = list.get(k);
                                    }
                                }
                            }
                        }

                    }
                }

                // A day is over if any session exceeds Minutes_To, and a success if at least
                // TimesAday_From sessions are in range. Otherwise keepLargestValues keeps its best
                // TimesAday_From partial percentages and the day scores their rounded average.
                if(over_sum > 0)
                {
                    over = over + 1;
                }
                else if(thre_sum > timesAday_To)
                {
                    day_success = day_success + 1;
                }
                else if(thre_sum >= timesAday_From){
                    day_success = day_success+1;
                }
                else
                {
                    list = keepLargestValues(list, timesAday_From);

                    int list_sum_10 = 0;
                    int count = 0;

                    for(int k=0;k<list.size();k++)
                    {
                        list_sum_10 = list_sum_10 + list.get(k);
                        count = count+1;
                    }

                    // For example, partials {40, 70} with TimesAday_From 2 are both kept and
                    // average to 55. An empty list after trimming scores the day 0.
                    if(count > 0)
                    {
                        achievement = (int)Math.round((double)(list_sum_10) /count);
                        //요일에 따른 목표 달성률.
                        week_achievement.add(achievement);
                    }
                    else
                    {
                        week_achievement.add(0);
                    }
                }
            }
        }

        //일주일의 목표 달성률 : 일별 달성률의 평균.
        achievement = calculateAchievement(program.getTimes_From(), program.getTimes_To(), over, day_success, week_achievement);
        return achievement;
    }

    /**
     * Scores days of ContinuousExerciseInfo bouts with the same policy branches as
     * CalcuateWeekAchieveByMinutesList. Each bout's minutes come from its time span in
     * milliseconds rounded to whole minutes, so 90,000 ms becomes 2.
     */
    public int CalcuateWeekAchieve(ContinuousCheckPolicy checkPolicy, List<List<ContinuousExerciseInfo>> dayExerciseList){
        int timesAday_From = program.getTimesAday_From();
        int timesAday_To = program.getTimesAday_To();
        int minutes_To = program.getMinutes_To();
        int minutes_From = program.getMinutes_From();

        int achievement;
        int day_success =0;
        int over = 0;

        ArrayList<Integer> week_achievement = new ArrayList<Integer>();

        if(checkPolicy == ContinuousCheckPolicy.Loosely_SumOverXExercise)
        {
            //dayExerciseList에서 요일별 시간을 선택.
            for(int i=0;i<dayExerciseList.size();i++)
            {
                List<ContinuousExerciseInfo> dayExercise = dayExerciseList.get(i);

                int dayMinutes_sum=0;
                int maxmin = 0;

                //Sum Over X Exercise 일때는 한번이든 여러번이든 구분하지 않고 합쳐서 계산한다.
                for(int j=0;j<dayExercise.size();j++)
                {
                    // In this policy every bout's minutes are added, however short, unlike the
                    // more-than-10-minute filter in the minutes-list version.
                    int currentMinute = (int)Math.round(dayExercise.get(j).getTimeSpan() / 60000.0);

                    dayMinutes_sum = dayMinutes_sum + currentMinute;
                }

                // A day with no bouts keeps maxmin at 0; when Minutes_From is positive, that day
                // scores 0 percent as a partial day.
                if(dayMinutes_sum != 0)
                {
                    maxmin = dayMinutes_sum;
                }

                if(maxmin > minutes_To)
                {
                    over = over+1;
                    //잘못한것..
                }
                else if(maxmin >= minutes_From)
                {
                    //한번이라도 범위속에 들어온다면 성공
                    day_success = day_success+1;
                }
                else
                {
                    //달성하지 못한 경우.
                    //달성률.
                    achievement = (int) Math.round((((double)maxmin * 100 / minutes_From)));
                    //요일에 따른 달성률.
                    week_achievement.add(achievement);
                }
            }
        }
        else if(timesAday_From == 1 && timesAday_To == 1)
        {
            //dayExerciseList에서 요일별 시간을 선택.
            for(int i=0;i<dayExerciseList.size();i++)
            {
                List<ContinuousExerciseInfo> dayExercise = dayExerciseList.get(i);

                int maxmin = 0;
                int over_sum = 0;
                int thre_sum = 0;

                for(int j=0;j<dayExercise.size();j++)
                {
                    int currentMinute = (int)Math.round(dayExercise.get(j).getTimeSpan() / 60000.0);

                    if(currentMinute > minutes_To)
                    {
                        over_sum = over_sum + 1;
                    }
                    else if(currentMinute >= minutes_From)
                    {
                        thre_sum = thre_sum + 1;
                    }
                    else
                    {
                        //Times 가 1이라면 범위를 만족하는 것이 한개만 있어도 해당 일은 성공

                        achievement = (int) Math.round((((double) currentMinute * 100 / minutes_From)));

                        if(achievement >maxmin )
                        {
                            maxmin = achievement;
                        }
                    }
                }

                if(over_sum > 0)
                {
                    over = over+1;
                }
                else if (thre_sum ==1){
                    //여긴 시간대가 딱 1개로 범위를 만족하면 옳은 것.
                    day_success = day_success+1;
                }
                else if (thre_sum >1){
                    //여긴 시간대가 2개이상으로 범위를 만족하면 옳은 것.
                    day_success = day_success+1;
                }
                else
                {
                    //달성률.
                    week_achievement.add(maxmin);
                }
            }
        }
        else
        {
            for(int i=0;i<dayExerciseList.size();i++)
            {
                List<ContinuousExerciseInfo> dayExercise = dayExerciseList.get(i);
                ArrayList<Integer> list = new ArrayList<Integer>();

                int minimumOfList = 100;
                int over_sum = 0;
                int thre_sum = 0;

                //하루에 대한 활동 성공률
                for(int j=0;j<dayExercise.size();j++)
                {
                    int currentMinute = (int)Math.round(dayExercise.get(j).getTimeSpan() / 60000.0);

                    if(currentMinute > minutes_To)
                    {
                        over_sum = over_sum + 1;
                    }
                    else if(currentMinute >= minutes_From)
                    {
                        thre_sum = thre_sum + 1;
                    }
                    else
                    {
                        //달성률
                        achievement = (int) Math.round((((double) currentMinute * 100 / minutes_From)));

                        if(list.size() < timesAday_To)
                        {
                            list.add(achievement);

                            if(achievement < minimumOfList)
                            {
                                minimumOfList = achievement;
                            }
                        }
                        else
                        {
                            if(achievement > minimumOfList)
                            {
                                for(int k=0;k<list.size();k++)
                                {
                                    int value = list.get(k);
                                    if(value < minimumOfList)
                                    {
                                        list.remove(k);
                                    }
                                }

                                list.add(achievement);

                                minimumOfList = 0;

                                for(int k=0;k<list.size();k++)
                                {
                                    int value = list.get(k);
                                    if(value < minimumOfList)
                                    {
                                        minimumOfList = list.get(k);
                                    }
                                }
                            }
                        }

                    }
                }

                if(over_sum > 0)
                {
                    //Over !
                    over = over + 1;
                }
                else if(thre_sum > timesAday_To)
                {
                    //성공.
                    day_success = day_success + 1;
                }
                else if(thre_sum >= timesAday_From){
                    //성공.
                    day_success = day_success+1;
                }
                else
                {
                    list = keepLargestValues(list, timesAday_From);

                    int list_sum_10 = 0;
                    int count = 0;

                    for(int k=0;k<list.size();k++)
                    {
                        list_sum_10 = list_sum_10 + list.get(k);
                        count = count+1;
                    }

                    if(count > 0)
                    {
                        achievement = (int)Math.round((double)(list_sum_10) /count);
                        //요일에 따른 목표 달성률.
                        week_achievement.add(achievement);
                    }
                    else
                    {
                        week_achievement.add(0);
                    }
                }
            }
        }

        //일주일의 목표 달성률 : 일별 달성률의 평균.
        achievement = calculateAchievement(program.getTimes_From(), program.getTimes_To(), over, day_success, week_achievement);
        return achievement;
    }

    /**
     * Trims a list of partial percentages in place to at most n entries by removing the current
     * minimum each time. While more than one value remains, zero entries are dropped first. An
     * empty input gets a single 0, and a one-element input is returned unchanged. For example, {0,
     * 30, 50, 80} with n 2 becomes {50, 80}.
     */
    private static ArrayList keepLargestValues(ArrayList list, int n){
        if(list.size() == 0){
            list.add(0);
        }else if(list.size() == 1){
            return list;    //최대값만 남겨 놓아야 하므로 1 이면 나오면 되는것.
        }
        while(true){
            int targetidx = list.indexOf(Collections.min(list));
            if(list.size() > 1 && (int)list.get(targetidx) == 0){
                if(list.size() == 1){
                    break;
                }
                list.remove(targetidx);
            }else{
                break;
            }
        }
        if(list.size() < n){
            n = list.size();
        }
        int remove_num = list.size() - n;
        for(int i=0;i<remove_num;i++){
            int targetidx = list.indexOf(Collections.min(list));
            list.remove(targetidx);
        }
        return list;
    }

    /**
     * Sum of Calorie Values에 대한 일주일 달성률을 계산해주는 함수이다.
     * params
     * sum : Sum of Calorie Values
     */
    public int CalculateWeekAchievement_CalorieSum(int sum){
        int level_from = (int)program.getStrength_From();
        int level_to = (int)program.getStrength_To();

        int achievement;

        // Below Strength_From the score is the sum's rounded percentage of it, so 1500 of 2000
        // gives 75. A sum at or above Strength_From, or above Strength_To, scores 100.
        if(sum <= level_to && sum < level_from){
            achievement = (int)Math.round((((double)sum * 100 / level_from)));
        }else{
            achievement = 100;
        }
        return achievement;
    }

    /**
     * MET 평균값을 계산해주는 함수이다.
     * return
     * MET 평균값을 소수점 세 자릿수로 반올림한 값
     */
    public float CalculateAverageMET(float[] metsArray)
    {
        float metMean = 0;

        int count = 0;
        for(int i = 0; i< metsArray.length; i++)
        {
            // Samples below 1 are skipped, and so are NaN samples, because !(x >= 1) is true for
            // both.
            if(!(metsArray[i] >= 1)){
                continue;
            }

            metMean = metMean + metsArray[i];
            count = count + 1;
        }

        // Rounds to three decimals; for example, {0, 2, 3, 3} averages 8 / 3 and returns 2.667. If
        // no sample is 1 or more, 0 / 0 gives NaN, which Math.round turns into 0, so the result is
        // 0.
        metMean = (float)(Math.round(metMean/count *1000.0) / 1000.0);
        return metMean;
    }

    /**
     * MET값 배열을 이용하여 각 강도별 시간을 구하는 함수이다.
     * return
     * 각 강도별 시간을 담은 배열 MET 강도별 점수는 세팅할 수 있다.(1~3) ~1.5, 1.5~3, 3~6, 6~
     */
    public int[] MinutesforEachStrength(float[] metsArray)
    {
        // Slot k counts the minutes whose mean MET falls in band k of strengthMETScale, so there
        // are four slots for the three thresholds.
        int[] minutes = new int[4];

        // minutesCount is the number of samples per minute, for example 6 at 10 seconds. With an
        // interval above 60 it is 0, count never matches it, and only the trailing-remainder step
        // below can add a minute.
        int minutesCount = 60/dataSavingInterval;
        int count = 0;
        float mean_of_min = 0;
        int idx =0;

        for(int i = 0; i<metsArray.length; i++)
        {
            count = count +1;

            // A zero sample counts as 1 MET in the minute mean, the same convention used by
            // getFatandCarbonhydrate and averageMET_Over1MET.
            if(metsArray[i] == 0)
            {
                mean_of_min = mean_of_min + 1;
            }
            else
            {
                mean_of_min = mean_of_min + metsArray[i];
            }

            if(count == minutesCount)
            {
                //분당 met값
                mean_of_min = mean_of_min/count;
                // For example, 10 second samples {2, 2, 3, 3, 2, 0} average (2 + 2 + 3 + 3 + 2 +
                // 1) / 6 = 2.17, which lands in band 1 (1.5 up to 3) with the default scale.
                idx = strengthLevelOf(mean_of_min);

                minutes[idx] = minutes[idx] + 1;

                //분당 met값, sec, idx 초기화.
                mean_of_min = 0;
                count = 0;
                idx = 0;
            }
        }

        // A trailing partial minute counts only when the samples span less than 86,400 seconds and
        // the leftover covers at least 30 seconds. For example, 4 leftover 10 second samples add a
        // minute, but 2 do not.
        if(dataSavingInterval * metsArray.length >= 86400)
        {

        }
        else
        {
            if(count == 0)
            {

            }
            else if(dataSavingInterval * count <30)
            {

            }
            else
            {
                mean_of_min = mean_of_min/count;
                idx = strengthLevelOf(mean_of_min);

                minutes[idx] = minutes[idx] + 1;
            }
        }
        return minutes;
    }

    /**
     * Returns the index of the first threshold strictly above met, or the scale length when none
     * is. With the default scale, 1.5 maps to 1 and 6.0 maps to 3. The scale must be ascending for
     * the result to be a band index.
     */
    private int strengthLevelOf(float met)
    {
        int result;
        for(result = 0;result < strengthMETScale.length;result++)
        {
            if(strengthMETScale[result] > met) return result;
        }
        return strengthMETScale.length;
    }

    /**
     * BMR Ratio타입에 대한 일주일 달성률을 계산해주는 함수이다.
     */
    public int CalculateWeekAchievement_VS_BMR(List<Integer> oneWeek_calorie)
    {
        // Each day's total is compared with the bounds scaled by BMR. A day above the upper bound
        // is over, and a day at or above the lower bound is a success. Any other day scores its
        // percentage of the lower bound.
        int BMR = userInfo.getBMR();
        int calorie_low = (int)(program.getStrength_From() * BMR / 100);
        int calorie_up = (int)(BMR * program.getStrength_To() / 100);

        int Times_From = program.getTimes_From();
        int Times_To = program.getTimes_To();

        int days_success=0;
        int days_over=0;

        int achievement;
        ArrayList<Integer> oneWeek_achievement = new ArrayList<Integer>();

        for(int i=0;i<oneWeek_calorie.size();i++)
        {
            if(oneWeek_calorie.get(i) > calorie_up)
            {
                //과한 경우.
                days_over = days_over+1;
            }
            else if(oneWeek_calorie.get(i) >= calorie_low)
            {
                //성공.
                days_success = days_success+1;
            }
            else
            {
                // Integer division truncates here, unlike the rounding in the minutes branches;
                // for example, 250 of 300 gives 83.
                achievement = (oneWeek_calorie.get(i) * 100 / calorie_low) ;
                oneWeek_achievement.add(achievement);
            }
        }
        //일주일의 목표 달성률 : 일별 달성률의 평균.
        achievement = calculateAchievement(Times_From, Times_To, days_over, days_success, oneWeek_achievement);
        return achievement;
    }

    /**
     * Calorie타입에 대한 일주일 달성률을 계산해주는 함수이다.
     */
    public int CalculateWeekAchievement_Calorie(List<Integer> oneWeek_calorie)
    {
        // VS_BMR programs are scored by CalculateWeekAchievement_VS_BMR. Every other type treats
        // Strength_From and Strength_To as plain kilocalorie bounds and follows the same day
        // classification.
        if(getProgram().getStrengthInputType() == StrengthInputType.VS_BMR)
        {
            return CalculateWeekAchievement_VS_BMR(oneWeek_calorie);
        }
        else
        {
            int calorie_low = (int)program.getStrength_From();
            int calorie_up = (int)program.getStrength_To();

            int Times_From = program.getTimes_From();
            int Times_To = program.getTimes_To();

            int days_success=0;
            int days_over=0;

            int achievement;
            ArrayList<Integer> oneWeek_achievement = new ArrayList<Integer>();

            for(int i=0;i<oneWeek_calorie.size();i++)
            {
                if(oneWeek_calorie.get(i) > calorie_up)
                {
                    //과한 경우.
                    days_over = days_over+1;
                }
                else if(oneWeek_calorie.get(i) >= calorie_low)
                {
                    //성공.
                    days_success = days_success+1;
                }
                else
                {
                    achievement = (oneWeek_calorie.get(i) * 100 / calorie_low) ;
                    oneWeek_achievement.add(achievement);
                }
            }
            //일주일의 목표 달성률 : 일별 달성률의 평균.
            achievement = calculateAchievement(Times_From, Times_To, days_over, days_success, oneWeek_achievement);
            return achievement;
        }
    }

    /**
     * Returns the lower bound in the program's own unit: kilocalories for CALORIE and CALORIE_SUM,
     * BMR-scaled kilocalories for VS_BMR, and otherwise the MET value computed in the constructor.
     */
    public float GetFromStrength()
    {
        float strengthFrom = 0;

        if(program.getStrengthInputType() == StrengthInputType.CALORIE_SUM ||
                program.getStrengthInputType() == StrengthInputType.CALORIE)
        {
            // The int cast drops any fraction before the value is widened back to float.
            strengthFrom = (int)program.getStrength_From();
        }
        else if(program.getStrengthInputType() == StrengthInputType.VS_BMR)
        {
            strengthFrom = calorieFrom;
        }
        else
        {
            strengthFrom = (float)metFrom;
        }

        return strengthFrom;
    }

    public FatAndCarbonhydrateConsumtion getFatandCarbonhydrate(List<Float> metsArray, int savingInterval)
    {
        List<Float> converted_metsArray = null;
        FatAndCarbonhydrateConsumtion result = new FatAndCarbonhydrateConsumtion(0,0);

        // Samples finer than a minute are first averaged into one-minute values, with zeros and
        // missing tail samples counted as 1 MET. For example, at 20 seconds the samples {3, 3}
        // followed by the end of data give (3 + 3 + 1) / 3 = 2.33. At 60 seconds or more, the
        // input is used as it is.
        if(savingInterval < 60){
            converted_metsArray = new ArrayList<Float>();
            int section_count = 60/savingInterval;

            for(int i=0;i<metsArray.size();i = i+section_count){
                float section_sum = 0;
                for(int j=0;j<section_count;j++){
                    float met;
                    if(i + j >= metsArray.size()){
                        met = 0;
                    }else{
                        met = metsArray.get(i + j);
                    }

                    if(met == 0){
                        met = 1;
                    }
                    section_sum += met;
                }
                converted_metsArray.add(section_sum / section_count);
            }
        }

        // Built with a 60 second interval so that each value after conversion is priced as one
        // minute.
        EnergyCalculator hourlyCalculator = new EnergyCalculator(this.userInfo.getWeight(), 60, this.userInfo.getHeight(), this.userInfo.getAge(), this.wearLocation, userInfo.getSex());


        if(converted_metsArray != null){
            metsArray = converted_metsArray;
        }

        float fat = 0;
        float carbonhydrate = 0;

        int continous_time = 0;

        for(int i=0;i<metsArray.size();i++){
            int WalkingBonus = 0;
            int WalkingTime = 0;

            // continous_time counts consecutive minutes and resets to 0 on any minute below 2 MET.
            // The bonus is 0 up to 9 minutes, equals the count from 10 to 99, and is capped at 100
            // after that.
            continous_time++;
            float MET = metsArray.get(i);

            if(MET < 2){
                continous_time = 0;
            }

            // The minute's MET is taken as a share of the user's maximum, capped at 1, then mapped
            // linearly so that 0 gives 0.7808 and 1 gives 0.0241. The walking bonus then adds up
            // to 0.1032 on top.
            float normalizedMET = MET / userInfo.getMaxMET();
            if(normalizedMET > 1){
                normalizedMET = 1;
            }
            normalizedMET = normalizedMET * -0.7567F + 0.7808F;

            //연속 운동 시간에 따른 보너스
            if(continous_time > 99){
                WalkingBonus = 100;
            }else if(continous_time > 9){
                WalkingBonus = continous_time;
            }

            WalkingTime = WalkingTime + WalkingBonus;

            int Calorie = hourlyCalculator.calorieOfMet(MET);

            normalizedMET = normalizedMET + WalkingTime * 0.001032F;
            // The minute's calories are divided by 1000. Fat is weighted by normalizedMET and
            // carbohydrate by the remainder 1 - normalizedMET, so a larger normalizedMET moves the
            // share toward fat.
            float calorie_kj =  Calorie / 1000F;

            fat = fat + 0.105847F * normalizedMET * calorie_kj;
            carbonhydrate = carbonhydrate + 0.243907F * (1 - normalizedMET) * calorie_kj;
        }

        result.fat = fat;
        result.carbohydrate = carbonhydrate;

        return result;
    }

    /**
     * Over days and success days both count toward days_total. The partial list passed in is
     * consumed, because the entries it uses are removed from it.
     */
    private static int calculateAchievement(int Times_From, int Times_To, int days_over, int days_success, ArrayList oneWeek_achievement)
    {
        int achievement;
        int days_total = days_success + days_over;

        int achieve_from = (int) Math.round((double)Times_From * 7 / 7);
        int achieve_to = (int) Math.round((double)Times_To * 7 / 7);

        // Forces at least one required day, so that the shortfall average below always has a
        // positive divisor.
        if(achieve_from == 0)
        {
            achieve_from = 1;
        }

        if(achieve_from > achieve_to)
        {
            achieve_to = achieve_from;
        }

        //운동을 부족하게 한 경우
        if(days_total < achieve_from)
        {
            // The shortfall is filled with the best partial-day scores, largest first, and the
            // total is averaged over Times_From days. For example, Times_From 3, one success and
            // partials {60, 90} give (100 + 90 + 60) / 3 = 83. Once the partials run out, further
            // missing days add nothing.
            int resting_day = achieve_from - days_total;
            int oneWeek_sum = days_total*100;
            int idx;

            for(int i=0;i<resting_day;i++)
            {
                if(oneWeek_achievement.size() > 0)
                {
                    //가장 큰값의 index 반환.
                    idx = oneWeek_achievement.indexOf(Collections.max(oneWeek_achievement));
                    //나머지 운동하지 않은 날에 대한 점수를 산정한다.
                    oneWeek_sum = oneWeek_sum + (int)oneWeek_achievement.get(idx)/(days_total+resting_day)*(days_total+resting_day);
                    oneWeek_achievement.remove(idx);
                }
            }
            achievement = oneWeek_sum/(days_total+resting_day);
        }
        else if(days_total > achieve_to)
        {
            //초과한 경우.
            achievement = 100;
        }
        else
        {
            // days_total is at least 1 here, so this always yields 100.
            achievement = days_total * 100 / days_total;
        }

        // Keeps the result within 0 to 100.
        if(achievement < 0)   //0 미만
        {
            achievement = 0;
        }
        else if(achievement > 100)
        {
            achievement = 100;
        }

        return achievement;
    }

    public List<ContinuousExerciseInfo> getContinuousExercise(ContinuousCheckPolicy checkPolicy, float[] metsArray, long startDatetime, int saySuccessTimes, int unitExerciseSeconds, int quitIgnoreSeconds, int sumOver)
    {
        // Only Loosely_AllowedException tolerates out-of-range gaps. For every other policy the
        // tolerance is 0, so a bout ends at its first out-of-range window.
        if(checkPolicy != ContinuousCheckPolicy.Loosely_AllowedException)
        {
            quitIgnoreSeconds = 0;
        }

        // saySuccessTimes caps how many bouts are kept: 10 for SumOverX, 1 for None, and at least
        // 1 for any other policy.
        if(checkPolicy == ContinuousCheckPolicy.Loosely_SumOverXExercise)
        {
            saySuccessTimes = 10;
        }
        else if(checkPolicy == ContinuousCheckPolicy.None)
        {
            saySuccessTimes = 1;
        }

        if(saySuccessTimes <= 0)
        {
            saySuccessTimes = 1;
        }

        int dataSavingInterval_IterationTime = this.dataSavingInterval;
        int maxIndex = metsArray.length - 1;

        List<Float> metsArrayConverted = new ArrayList<Float>();

        int intervalIterationCount = 0;

        // Each window groups unitExerciseSeconds / interval samples, with a minimum of one. For
        // example, 60 second units at 10 second samples average 6 samples. A 25 second unit at 10
        // seconds groups 2 samples, so the unit becomes 20 seconds.
        if(unitExerciseSeconds == 0)
        {
            intervalIterationCount = 1;
        }
        else if(unitExerciseSeconds <= dataSavingInterval_IterationTime)
        {
            intervalIterationCount = 1;

        }
        else
        {
            intervalIterationCount = unitExerciseSeconds / dataSavingInterval_IterationTime;
        }
        // Each converted entry spans this many seconds, which the times and averages below use.
        unitExerciseSeconds = intervalIterationCount * dataSavingInterval_IterationTime;

        int conversionCount = 0;
        float sum = 0;

        //metArray 운동 단위 시간으로 재배열.
        for(int i=0;i<= maxIndex;i++)
        {
            conversionCount = conversionCount + 1;
            sum = sum + metsArray[i];
            if(conversionCount == intervalIterationCount)
            {
                metsArrayConverted.add(sum / intervalIterationCount);
                sum = 0;
                conversionCount = 0;
            }
        }
        // A trailing window with fewer samples is averaged over only the samples it has, so it is
        // not diluted.
        if(conversionCount != 0)
        {
            metsArrayConverted.add(sum / conversionCount);
        }

        // day_Activity spans the whole input and is returned only under the None policy. Its
        // minimum and maximum start at 1, so they stay 1 when no window is in range.
        ContinuousExerciseInfo day_Activity = new ContinuousExerciseInfo();
        day_Activity.StartTime = startDatetime;
        // Times are in milliseconds: the sample count times the interval in seconds times 1000,
        // added to startDatetime.
        day_Activity.EndTime = metsArray.length * dataSavingInterval_IterationTime * 1000 + startDatetime;
        day_Activity.MaximumMET = 1;
        day_Activity.MinimumMET = 1;

        ArrayList<ContinuousExerciseInfo> day_exercise = new ArrayList<ContinuousExerciseInfo>();
        float ignore_sum = 0;

        int iterationCount = 0;

        float met_sum = 0;
        int second_sum = 0;
        //마지막으로 범위 안에 든 이후의 열외 시간
        int ignoreSeconds = 0;
        //운동 중 전체 열외 시간
        int exceptionSeconds = 0;
        List<Float> ignore_met = new ArrayList<Float>();
        float resting_met = 0;

        float currentMET;

        for(int i=0;i<metsArrayConverted.size();i++)
        {
            currentMET = metsArrayConverted.get(i);

            // The range check is inclusive at both ends. Under None, every in-range window in the
            // day is pooled into day_Activity, whether or not the windows are contiguous.
            if(currentMET >= metFrom && currentMET <= metTo)
            {
                //None 정책은 따로 계산을 한다.
                if(checkPolicy == ContinuousCheckPolicy.None)
                {
                    //무조건 한번 있음.
                    //카운팅한다.
                    met_sum = met_sum + currentMET;
                    second_sum = second_sum + unitExerciseSeconds;

                    if(currentMET > day_Activity.MaximumMET)
                    {
                        day_Activity.MaximumMET = currentMET;
                    }
                    if(currentMET < day_Activity.MinimumMET)
                    {
                        day_Activity.MinimumMET = currentMET;
                    }
                }
                else
                {
                    // iterationCount 0 means no bout is open, so the first in-range window opens
                    // one. Its start is the window index times the unit length after
                    // startDatetime.
                    if(iterationCount == 0)
                    {
                        //열외 없는 조건 ignore_sum 초기화
                        ignore_sum = 0;

                        ContinuousExerciseInfo child = new ContinuousExerciseInfo();
                        day_exercise.add(child);
                        second_sum = unitExerciseSeconds;

                        child.StartTime = i * unitExerciseSeconds * 1000 + startDatetime;

                        child.ExceptionSecodsInExercise = 0;
                        child.MinimumMET = currentMET;
                        child.MaximumMET = currentMET;

                        ignoreSeconds = 0;
                        exceptionSeconds = 0;
                        ignore_met.clear();

                        met_sum = currentMET;
                    }
                    else
                    {
                        //이어지는 운동
                        ignore_sum = 0;
                        ContinuousExerciseInfo child = day_exercise.get(day_exercise.size() - 1);

                        if(child.MinimumMET > currentMET)
                        {
                            child.MinimumMET = currentMET;
                        }

                        if(child.MaximumMET < currentMET)
                        {
                            child.MaximumMET = currentMET;
                        }

                        // When a bout resumes after tolerated out-of-range windows, their summed
                        // MET (resting_met) is added to met_sum together with the current window,
                        // so the gap counts toward the bout's average.
                        met_sum = met_sum + (currentMET + resting_met);
                        second_sum = second_sum + unitExerciseSeconds;


                        ignoreSeconds = 0;
                    }
                    iterationCount = 1;
                    resting_met = 0;
                    ignore_sum = 0;
                }

            }
            else
            {
                if(checkPolicy == ContinuousCheckPolicy.None)
                {

                }
                else if(iterationCount == 0)
                {

                }
                else
                {
                    // The bout closes once the gap would exceed quitIgnoreSeconds. The trailing
                    // ignoreSeconds since the last in-range window are subtracted from both the
                    // duration and the exception time, so the bout ends at its last in-range
                    // window.
                    if(ignoreSeconds + unitExerciseSeconds > quitIgnoreSeconds)
                    {
                        ContinuousExerciseInfo child = day_exercise.get(day_exercise.size() - 1);
                        child.EndTime = child.StartTime + (second_sum + exceptionSeconds - ignoreSeconds) * 1000;
                        // For example, with 60 second units, a tolerance of 60, a range of 3 to 10
                        // and windows 4, 2, 6, 1, 1, the bout lasts 180 seconds with 60 seconds of
                        // exception time. Its average is 60 * 12 / 180 = 4.
                        child.AverageMET = unitExerciseSeconds * met_sum / (second_sum + exceptionSeconds - ignoreSeconds);
                        child.ExceptionSecodsInExercise = exceptionSeconds - ignoreSeconds;

                        if(ignore_met.size() > 0)
                        {
                            float min_met = ignore_met.get(ignore_met.indexOf(Collections.min(ignore_met)));
                            float max_met = ignore_met.get(ignore_met.indexOf(Collections.max(ignore_met)));

                            if(min_met < child.MinimumMET)
                            {
                                child.MinimumMET = min_met;
                            }

                            if(max_met > child.MaximumMET)
                            {
                                child.MaximumMET = max_met;
                            }
                        }
                        met_sum = 0; //다시 0으로.
                        ignore_sum = 0;
                        iterationCount = 0;
                        ignoreSeconds = 0;
                        exceptionSeconds = 0;
                        second_sum = 0;
                        resting_met = 0;
                        ignore_met.clear();

                        // Whenever a closed bout pushes the count above saySuccessTimes, the
                        // shortest bout is discarded right away, so the list never grows beyond
                        // one over the cap.
                        if(day_exercise.size() > saySuccessTimes)
                        {
                            int item_index = shortestExercise(day_exercise);
                            day_exercise.remove(item_index);
                        }
                    }
                    else
                    {
                        // A tolerated gap keeps the bout open (iterationCount stays 1) and records
                        // its MET, which is used to update the minimum and maximum when the bout
                        // closes.
                        ignore_met.add(currentMET);
                        ignoreSeconds = ignoreSeconds + unitExerciseSeconds;
                        exceptionSeconds = exceptionSeconds + unitExerciseSeconds;

                        ignore_sum = ignore_sum + currentMET;
                        iterationCount = 1;
                        resting_met = ignore_sum;
                    }
                }
            }
        }

        // A bout still open at the end of the data is closed with its full duration, including any
        // trailing gap.
        if(iterationCount == 1)
        {
            ContinuousExerciseInfo child = day_exercise.get(day_exercise.size() - 1);
            child.EndTime = child.StartTime + (second_sum + exceptionSeconds) * 1000;
            child.AverageMET = unitExerciseSeconds * met_sum / (second_sum + exceptionSeconds);
            child.ExceptionSecodsInExercise = exceptionSeconds;

            if(ignore_met.size() > 0)
            {
                float min_met = ignore_met.get(ignore_met.indexOf(Collections.min(ignore_met)));
                float max_met = ignore_met.get(ignore_met.indexOf(Collections.max(ignore_met)));

                if(min_met < child.MinimumMET)
                {
                    child.MinimumMET = min_met;
                }

                if(max_met > child.MaximumMET)
                {
                    child.MaximumMET = max_met;
                }
            }
        }

        List<ContinuousExerciseInfo> result;
        //None 정책에서는 하루에 하나의 Day_Activity만 있다고 가정.
        if(checkPolicy == ContinuousCheckPolicy.None)
        {
            // second_sum is the number of in-range windows times the unit, so this is their mean
            // MET. With no in-range window, both sums are 0 and the result is NaN.
            day_Activity.AverageMET = unitExerciseSeconds * met_sum / second_sum;

            result = new ArrayList<ContinuousExerciseInfo>();
            result.add(day_Activity);
        }
        else
        {
            // Bouts are dropped shortest first while more than one remains and the shortest lasts
            // less than sumOver seconds. For example, sumOver 600 with bouts of 300, 900 and 1200
            // seconds keeps the last two.
            if(checkPolicy == ContinuousCheckPolicy.Loosely_SumOverXExercise)
            {
                if(day_exercise.size() > 1)
                {
                    int item_index;
                    for(int i=0;i<day_exercise.size();)
                    {
                        if(day_exercise.size() <= 1)
                        {
                            break;
                        }

                        item_index = shortestExercise(day_exercise);

                        if((day_exercise.get(item_index).getTimeSpan() / 1000) >= sumOver)
                        {
                            break;
                        }
                        else
                        {
                            day_exercise.remove(item_index);
                        }
                    }
                }
            }
            else
            {
                // Other policies keep at most saySuccessTimes bouts, removing the shortest by
                // getTimeSpan each time.
                while(day_exercise.size() > saySuccessTimes)
                {
                    int item_index = shortestExercise(day_exercise);
                    day_exercise.remove(item_index);
                }
            }
            result = day_exercise;
        }
        return result;
    }

    /*shortestExercise :
            Input: ExerciseList, ExerciseList is the List of ContinuousExerciseInfo
    A[0] ~ A[n] is a exercise.
            A exercise struct in ContinuousExerciseInfo.
            Output: 'index' (shortest TimeSpan exercise index)
            Usage: When If ExerciseList Size > TimesinDay, We have to find shortest timeSpan Exercise in ExerciseList, to delete 'A[index]' in ExerciseList */
    private static int shortestExercise(ArrayList ExerciseList){
        ContinuousExerciseInfo shortest_typeA = (ContinuousExerciseInfo)ExerciseList.get(0);
        long compare = shortest_typeA.getTimeSpan();

        for(int i=0;i<ExerciseList.size();i++){
            if(compare>((ContinuousExerciseInfo)ExerciseList.get(i)).getTimeSpan()){
                compare=((ContinuousExerciseInfo)ExerciseList.get(i)).getTimeSpan();
                shortest_typeA = (ContinuousExerciseInfo)ExerciseList.get(i);
            }
        }
        // Only a strictly smaller span replaces the candidate, so among equal spans the earliest
        // one scanned is chosen. An empty list throws at the first get.
        return ExerciseList.indexOf(shortest_typeA);
    }

    private double convertStrengthToMET(float strengthValue)
    {
        double MET;
        // Level 0 gives 1 MET. A nonzero level reads strengthMETScale at index level - 1, unless
        // metFrom already exceeds 3, in which case it gives 99.
        if(program.getStrengthInputType() == StrengthInputType.STRENGTH) {
            if(strengthValue != 0){
                if(metFrom > 3){
                    MET = 99;
                }else{
                    MET = strengthMETScale[(int)(strengthValue - 1)];
                }
            }else{
                MET = 1;
            }
        }
        else if(program.getStrengthInputType() == StrengthInputType.RPE){
            // The strength value is truncated to an int before being treated as an RPE.
            MET = metFromRpe((int)strengthValue);
        }
        else if(program.getStrengthInputType() == StrengthInputType.VO2MAX) {
            // The strength is a percentage of the user's maximum MET, with a floor of 1; for
            // example, a maximum of 12 at 50 gives 6.
            float MET_temp = userInfo.getMaxMET() * ((int)strengthValue) / 100;

            if(MET_temp < 1){
                MET = 1;
            }
            else{
                MET = MET_temp;
            }
        }
        else if(program.getStrengthInputType() == StrengthInputType.VO2R) {
            // The percentage is applied to the reserve above 1 MET; for example, a maximum of 12
            // at 50 gives 11 / 100 * 50 + 1 = 6.5.
            float MET_temp = ((userInfo.getMaxMET() - 1) / 100) * (int)strengthValue + 1;

            if(MET_temp < 1){
                MET = 1;
            }
            else{
                MET = MET_temp;
            }
        }
        else{
            MET = strengthValue;
        }

        return MET;
    }

    /**
     * RPE 6 or less maps to 1 MET, and 20 or more maps to the maximum. In between, (RPE - 5) *
     * (max - 1) / 15 is clamped to the range 1 to max. For example, RPE 13 with a maximum of 11
     * gives 8 * 10 / 15 = 5.33.
     */
    private float metFromRpe(int Rpe)
    {
        float result;
        if(Rpe <= 6){
            result = 1;
        }
        else if(Rpe >= 20){
            result = userInfo.getMaxMET();
        }
        else
        {
            float MET = (Rpe-5)*(userInfo.getMaxMET()-1)/15;
            if(MET < 1)
            {
                result = 1;
            }
            else if(MET > userInfo.getMaxMET())
            {
                result = userInfo.getMaxMET();
            }
            else
            {
                result = MET;
            }
        }
        return result;
    }

    /**
     * Value mirrors each constant's declaration position, from 0 for NOTGOOD to 3 for VERYGOOD.
     */
    public enum ActivityRank{
        NOTGOOD(0), NORMAL(1), GOOD(2), VERYGOOD(3);

        public int Value;

        ActivityRank(int v){
            Value = v;
        }

        /**
         * Maps 0 to 3 back to their ranks; any other number falls back to NOTGOOD.
         */
        public static ActivityRank getActivityRank(int value){
            ActivityRank rank = ActivityRank.NOTGOOD;
            switch (value){
                case 0:
                    rank = ActivityRank.NOTGOOD;
                    break;
                case 1:
                    rank = ActivityRank.NORMAL;
                    break;
                case 2:
                    rank = ActivityRank.GOOD;
                    break;
                case 3:
                    rank = ActivityRank.VERYGOOD;
                    break;
            }
            return rank;
        }

        /**
         * Averages the per-minute means over only the minutes whose mean exceeds 1 MET, counting
         * zero samples as 1. A trailing partial minute is padded with 1 MET samples, and the
         * result is 1 when no minute exceeds 1. For example, 30 second samples {3, 1, 0, 0} give
         * minute means 2.0 and 1.0, so the result is 2.0.
         */
        public static float averageMET_Over1MET(List<Float> metsArray, int savingInterval){

            float average = 0;
            int minutes_per_interval = 60 / savingInterval;
            int session_count = 0;
            float sessionMET_sum = 0;

            int over1MET_count = 0;
            float total_MET = 0;

            for(int i=0;i<metsArray.size();i++){

                float met = metsArray.get(i);
                if(met == 0){
                    sessionMET_sum += 1;
                }else{
                    sessionMET_sum += met;
                }
                session_count++;

                if(session_count == minutes_per_interval){

                    float mean = sessionMET_sum / session_count;

                    if(mean > 1){
                        over1MET_count++;
                        total_MET += mean;
                    }

                    session_count = 0;
                    sessionMET_sum = 0;
                }
            }
            if(session_count != 0){
                int loop_count = minutes_per_interval - session_count;
                for(int i = 0; i<loop_count; i++)
                {
                    sessionMET_sum += 1;
                    session_count++;
                }

                float mean = sessionMET_sum /session_count;
                if(mean > 1){
                    over1MET_count++;
                    total_MET += mean;
                }
            }

            average = (over1MET_count > 0) ? (total_MET/over1MET_count) : 1;

            return average;
        }
    }

    /**
     * Divides the given value by weight and ranks the ratio against three ascending cut-offs,
     * where a lower ratio gives a lower rank.
     */
    public static ActivityRank fatRank(float weight, double fatPercent){
        ActivityRank rank = ActivityRank.NOTGOOD;
        double fat = fatPercent / weight;

        if(fat < 0.40239){
            rank = ActivityRank.NOTGOOD;
        }else if(fat < 0.431906){
            rank = ActivityRank.NORMAL;
        }else if (fat < 0.476784){
            rank = ActivityRank.GOOD;
        }else {
            rank = ActivityRank.VERYGOOD;
        }

        return rank;
    }

    /**
     * Ranks rise with distance at the cut-offs 11, 12.3 and 13.3, each lower bound inclusive.
     */
    public static ActivityRank distanceRank(double distance){
        ActivityRank rank = ActivityRank.NOTGOOD;

        if(distance < 11){
            rank = ActivityRank.NOTGOOD;
        }else if(distance < 12.3){
            rank = ActivityRank.NORMAL;
        }else if (distance < 13.3){
            rank = ActivityRank.GOOD;
        }else {
            rank = ActivityRank.VERYGOOD;
        }

        return rank;
    }

    /**
     * Ranks calories as a share of BMR: above 30% is VERYGOOD, above 28% is GOOD and above 25% is
     * NORMAL. For example, a BMR of 1500 needs more than 450 for VERYGOOD.
     */
    public static ActivityRank calorieRank(UserInfoForAnalyzer userInfo,int Calorie){
        ActivityRank rank = ActivityRank.NOTGOOD;
        int BMR = userInfo.getBMR();

        if(Calorie > (BMR * 0.3)){
            rank = ActivityRank.VERYGOOD;
        }else if(Calorie > (BMR * 0.28)){
            rank = ActivityRank.GOOD;
        }else if (Calorie > (BMR * 0.25)){
            rank = ActivityRank.NORMAL;
        }else {
            rank = ActivityRank.NOTGOOD;
        }

        return rank;
    }

    /**
     * Each cut-off must be strictly exceeded, so exactly 45 ranks GOOD and exactly 22 ranks
     * NOTGOOD.
     */
    public static ActivityRank strengthOverLight(int strengthOverLight){
        ActivityRank rank = ActivityRank.NOTGOOD;

        if(strengthOverLight > 45){
            rank = ActivityRank.VERYGOOD;
        }else if(strengthOverLight > 35){
            rank = ActivityRank.GOOD;
        }else if (strengthOverLight > 22){
            rank = ActivityRank.NORMAL;
        }else {
            rank = ActivityRank.NOTGOOD;
        }

        return rank;
    }

    /**
     * Each cut-off is an exclusive upper bound for the rank below it, so an average of exactly 1.4
     * ranks VERYGOOD.
     */
    public static ActivityRank averageMETRank(float metAverage){
        ActivityRank rank = ActivityRank.NOTGOOD;
        if(metAverage < 1.32){
            rank = ActivityRank.NOTGOOD;
        }else if(metAverage < 1.36){
            rank = ActivityRank.NORMAL;
        }else if (metAverage < 1.4){
            rank = ActivityRank.GOOD;
        }else {
            rank = ActivityRank.VERYGOOD;
        }

        return rank;
    }
}
