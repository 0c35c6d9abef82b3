/*
 * Converts a user profile to and from the device's byte layout: a 9-byte header, then the name's
 * bytes to the end. The header holds a big-endian 4-byte identifier followed by one byte each for
 * weight, height, age, gender and calorie algorithm. The byte-array constructor decodes that
 * layout and getBytes rebuilds it, using the two ByteBuffer helpers for the identifier. Everything
 * else is plain fields with getters and setters.
 */
package com.dormeto.fitdotlifelib.protocol.object;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UserInfo {

    /**
     * Bytes before the name, which takes whatever follows; a 14-byte record therefore holds a
     * 5-byte name.
     */
    private final int headerLength = 9;

    //UserData
    private int identifier;
    private int weight;
    private int height;
    private int age;
    private int gender;
    private byte calorieAlgorithm;
    private String name;

    public UserInfo() {

    }

    /**
     * Needs at least 9 bytes; exactly 9 gives an empty name.
     */
    public UserInfo(byte[] userInfoBytes) {

        //Header 설정
        this.identifier = this.ByteArrayToInt(new byte[]{ userInfoBytes[0], userInfoBytes[1], userInfoBytes[2], userInfoBytes[3] });
        this.weight = userInfoBytes[4] & 0xFF;
        // Weight and height are read unsigned (0 to 255); age and gender are read as signed bytes,
        // so values above 127 come back negative.
        this.height = userInfoBytes[5] & 0xFF;
        this.age = userInfoBytes[6];
        this.gender = userInfoBytes[7];
        this.calorieAlgorithm = userInfoBytes[8];

        int nameSize = userInfoBytes.length - this.headerLength;
        byte[] nameBytes = new byte[nameSize];
        for(int i=0; i < nameBytes.length; i++){
            nameBytes[i] = userInfoBytes[i + this.headerLength];
        }
        // Decoded with the platform default charset, the same one getBytes encodes with, so both
        // sides must use matching charsets.
        this.name = new String(nameBytes);
    }

    public byte[] getBytes(){

        //Header 설정
        byte[] nameBytes = this.name.getBytes();
        byte[] bytes = new byte[this.headerLength + nameBytes.length];
        byte[] identifierBytes = IntToByteArray(this.identifier);
        for(int i=0; i< identifierBytes.length; i++){
            bytes[i] = identifierBytes[i];
        }
        // Each int field is cut to its low 8 bits, so a weight of 300 is sent as 44.
        bytes[4] = (byte)this.weight;
        bytes[5] = (byte)this.height;
        bytes[6] = (byte)this.age;
        bytes[7] = (byte)this.gender;
        bytes[8] = this.calorieAlgorithm;

        //이름 데이터 설정
        for(int i=0; i < nameBytes.length; i ++){
            bytes[i + this.headerLength] = nameBytes[i];
        }

        return bytes;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public byte getCalorieAlgorithm() {
        return calorieAlgorithm;
    }

    public void setCalorieAlgorithm(byte calorieAlgorithm) {
        this.calorieAlgorithm = calorieAlgorithm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * ByteBuffer starts out big-endian, so putInt already writes the most significant byte first:
     * 258 becomes {0, 0, 1, 2}.
     */
    public byte[] IntToByteArray(int value) {

        ByteBuffer converter = ByteBuffer.allocate(4);
        converter.putInt(value);

        converter.order(ByteOrder.BIG_ENDIAN);

        return converter.array();
    }

    /**
     * Shorter arrays are padded with leading zeros, and longer ones keep only their last four
     * bytes. So {1, 2} gives 258, and {9, 0, 0, 1, 2} also gives 258.
     */
    public int ByteArrayToInt(byte[] bytes){

        //바이트 배열의 길이를 항상 4로 맞춘다.
        ByteBuffer converter = ByteBuffer.allocate(4);

        byte[] intBytes = new byte[4];

        //바이트 배열을 4배열에 마지막 값을 처음부터 채워준다.
        for(int i=0; i < 4; i ++){
            if(bytes.length + i < 4){
                intBytes[i] = 0;
            }else{
                intBytes[i] = bytes[bytes.length +  i - 4];
            }
        }

        converter = ByteBuffer.wrap(intBytes);
        converter.order(ByteOrder.BIG_ENDIAN);

        return converter.getInt();
    }
}
