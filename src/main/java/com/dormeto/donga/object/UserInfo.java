package com.dormeto.donga.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile as the server returns it beside responsevalue and comment. A missing field
 * throws JSONException.
 */
public class UserInfo {

    private String userId;
    private String name;
    private String email;
    private int exerprogramId;
    private float weight;
    private float height;
    private int age;
    private int sex;

    /**
     * getString turns a JSON null into the text "null". getInt and getDouble also accept numbers
     * sent as strings, and getInt drops any fraction, so an age of 41.9 becomes 41.
     */
    public UserInfo(JSONObject json) throws JSONException {
        userId = json.getString("userid");
        name = json.getString("name");
        email = json.getString("email");
        exerprogramId = json.getInt("exerprogramid");
        // The double from JSON is narrowed to float.
        weight = (float) json.getDouble("weight");
        height = (float) json.getDouble("height");
        age = json.getInt("age");
        sex = json.getInt("sex");
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * 0 to 2: the low, middle or high strength program.
     */
    public int getExerprogramId() {
        return exerprogramId;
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

    /**
     * UserInfoForAnalyzer.MALE or FEMALE.
     */
    public int getSex() {
        return sex;
    }
}
