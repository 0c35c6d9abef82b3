/*
 * Command bytes for the device protocol's message header. REQ_ codes name requests sent to the
 * device, and RES_ codes name its replies along with SYNC. The two sets reuse numbers, so a byte
 * can only be read against the direction it travels.
 */
package com.dormeto.fitdotlifelib.protocol.type;

public class HeaderType {

    public static final byte REQ_SET_SYSTEMINFO = 0x01;
    public static final byte REQ_SET_TIMEINFO = 0x02;
    public static final byte REQ_GET_SYSTEMINFO = 0x03;
    public static final byte REQ_GET_TIMEINFO = 0x04;
    public static final byte REQ_GET_BATTERY = 0x05;
    public static final byte REQ_GET_SENSEDATA_INFO = 0x07;
    public static final byte REQ_DEL_SENSEDATA = 0x08;
    public static final byte REQ_TRANS_SENSEDATA = 0x09;
    public static final byte REQ_GET_ACCELERO_CORRECTION = 0x0a;
    public static final byte REQ_SET_ACCELERO_CORRECTION = 0x0b;
    public static final byte REQ_GET_ILLUMINACE_CORRECTION = 0x0c;
    public static final byte REQ_SET_ILLUMINACE_CORRECTION = 0x0d;
    public static final byte REQ_GET_USERINFO = 0x0e;
    public static final byte REQ_SET_USERINFO = 0x0f;
    public static final byte REQ_START_DATASYNC = 0x10;
    public static final byte REQ_END_DATASYNC = 0x11;
    public static final byte REQ_FORMAT = 0x20;
    public static final byte REQ_NUMBER_OF_FILE = 0x21;
    public static final byte REQ_FILE_INFO = 0x22;
    public static final byte REQ_FILE_OPEN = 0x23;
    public static final byte REQ_FILE_READ = 0x24;
    public static final byte REQ_FILE_CLOSE = 0x25;
    public static final byte REQ_DELETE_ALL_FILE = 0x26;
    public static final byte REQ_NEXT_BLOCK = 0x40;
    /**
     * Codes above 0x7F need the cast and hold negative byte values, e.g. 0xB0 is -80.
     */
    public static final byte REQ_GET_MASS_DATA = (byte)0xB0;
    public static final byte REQ_ON_LED = (byte)0xA3;
    public static final byte REQ_OFF_LED = (byte)0xA8;


    /**
     * SYNC and RES_SUCCESS share 0x00, and RES_FORMAT_STATUS shares 0x26 with REQ_DELETE_ALL_FILE,
     * so the same byte means different things in different contexts.
     */
    public static final byte SYNC = 0x00;
    public static final byte RES_SUCCESS = 0x00;
    public static final byte RES_FAIL = 0x01;
    public static final byte RES_SYSTEMINFO = 0x02;
    public static final byte RES_BATTERY = 0x03;
    public static final byte RES_TIMEINFO = 0x04;
    public static final byte RES_USERINFO = 0x05;
    public static final byte RES_ACCELERO_CORRECTION = 0x06;
    public static final byte RES_ILLUMINANCE_CORRECTION = 0x07;
    /**
     * The file replies 0x21 to 0x25 reuse the numbers of the matching file requests.
     */
    public static final byte RES_NUMBER_OF_FILE = 0x21;
    public static final byte RES_FILE_INFO = 0x22;
    public static final byte RES_FILE_OPEN = 0x23;
    public static final byte RES_FILE_READ = 0x24;
    public static final byte RES_FILE_CLOSE = 0x25;
    public static final byte RES_FORMAT_STATUS = 0x26;
    public static final byte RES_DELETE_STATUS = 0x27;
}
