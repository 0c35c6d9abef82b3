/*
 * Framing bytes for the PC link, marking start, end and exception, plus sub-codes for the
 * exception case.
 */
package com.dormeto.fitdotlifelib.protocol.type;

public class CodeConstants {

    public static byte PC_COMM_START = (byte)0xF5;
    public static byte PC_COMM_END = (byte)0xFA;
    public static byte PC_COMM_EXCEPTION = (byte)0xF3;

    /**
     * Sub-codes 0, 1 and 2 for start, end and exception, numbered apart from the framing bytes
     * above.
     */
    public static byte PC_COMM_EXP_START = (byte)0x00;
    public static byte PC_COMM_EXP_END = (byte)0x01;
    public static byte PC_COMM_EXP_EXP = (byte)0x02;

}
