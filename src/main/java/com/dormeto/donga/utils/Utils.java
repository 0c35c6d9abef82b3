/*
 * Maps the app's UserInfo to the library's UserInfoForAnalyzer, passing weight, height, age and
 * sex unchanged.
 */
package com.dormeto.donga.utils;

import com.dormeto.donga.object.UserInfo;
import com.dormeto.fitdotlifelib.ExerciseAnalysis.UserInfoForAnalyzer;

public class Utils {

    public static UserInfoForAnalyzer getUserInfoForAnalyzer(UserInfo userInfo) {
        return new UserInfoForAnalyzer(userInfo.getWeight(), userInfo.getHeight(), userInfo.getAge(), userInfo.getSex());
    }
}
