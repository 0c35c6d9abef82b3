/*
 * Byte codes 0 to 15 for sensing intervals. 0 turns sensing off, 1 to 5 are periods from 1 to 60
 * seconds, and 6 to 15 are rates that double from 2 to 1024 per second.
 */
package com.dormeto.fitdotlifelib.protocol.type;

public class IntervalType {

    public static final byte NOTSENSING = 0x00;
    public static final byte SECOND_1 = 0x01;
    public static final byte SECOND_5 = 0x02;
    public static final byte SECOND_10 = 0x03;
    public static final byte SECOND_30 = 0x04;
    public static final byte SECOND_60 = 0x05;
    /**
     * From here on each code doubles the rate of the one before, e.g. 0x06 is 2 and 0x0f is 1024.
     */
    public static final byte HERTZ_2 = 0x06;
    public static final byte HERTZ_4 = 0x07;
    public static final byte HERTZ_8 = 0x08;
    public static final byte HERTZ_16 = 0x09;
    public static final byte HERTZ_32 = 0x0a;
    public static final byte HERTZ_64 = 0x0b;
    public static final byte HERTZ_128 = 0x0c;
    public static final byte HERTZ_256 = 0x0d;
    public static final byte HERTZ_512 = 0x0e;
    public static final byte HERTZ_1024 = 0x0f;

}
