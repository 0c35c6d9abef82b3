/*
 * Integer codes 0 to 15 naming kinds of sensed data: raw and filtered accelerometer readings,
 * activity, calorie, MET, illuminance and altitude. Each code fits in four bits.
 */
package com.dormeto.fitdotlifelib.protocol.type;

public class DataType {

    public static final int ACCELEROSENSOR_RAW = 0x00;
    public static final int ACCELEROSENSOR_FILTERED = 0x01;
    public static final int ACTIVITY = 0x02;
    public static final int CALORIE = 0x03;
    public static final int MET = 0x04;
    public static final int ILLUMINANCE = 0x05;
    public static final int ALTITUDE = 0x06;
    /**
     * Codes 7 to 15 carry no kind of data yet and are held as RESERVED.
     */
    public static final int RESERVED_1 = 0x07;
    public static final int RESERVED_2 = 0x08;
    public static final int RESERVED_3 = 0x09;
    public static final int RESERVED_4 = 0x0a;
    public static final int RESERVED_5 = 0x0b;
    public static final int RESERVED_6 = 0x0c;
    public static final int RESERVED_7 = 0x0d;
    public static final int RESERVED_8 = 0x0e;
    public static final int RESERVED_9 = 0x0f;
}
